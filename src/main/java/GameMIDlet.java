/*
 * Starts the game: the first startApp creates the Battle, shows Battle.screen and runs the battle
 * on its own thread, and destroyApp clears the display and drops the battle.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

    static Battle battle;
    static GameMIDlet instance;

    // 构造函数
    public GameMIDlet() { 
        instance = this;
    }

    // 当程序启动时进入该函数
    public void startApp() {
        // startApp runs again on resume after a pause, and the null check stops a second battle
        // and thread from being created.
        if( battle == null ) {
            battle = Battle.create(); // 创建战争画布对象
            Display.getDisplay( this ).setCurrent( Battle.screen );   // 把战争画布设为当前显示
            (new Thread(battle)).start();    // 启动线程
        }
    }
 
    // 当程序中断时进入该函数 
    public void pauseApp() {}
 
    // 当程序退出时进入该函数 
    public void destroyApp( boolean unconditional ) {
        Display.getDisplay( this ).setCurrent( null );  // 移除当前显示
        notifyDestroyed();  // 通知本对象已销毁
        battle = null;   // 释放战争画布对象
    }
}
