/**
 * 道具数据
 */
public class ItemData {
    /**
     * Copied from byte slot 0 of the record; together with the table number it picks which
     * createItem branch fills the other fields, and judgeTypes filters on it.
     */
    public byte type = 0;	//类型
    /**
     * Title and description come from string slots 0 and 1; for table 0, getItemData replaces the
     * description with a generated stat summary.
     */
    public String title = null;		//标题
    public String description = null;	//描述
    /**
     * Taken from short slot 0, the ID stored in the record, while lookups go by the record's
     * position instead.
     */
    public short id = 0;			//ID
    /**
     * For table 2 only, bcmatPos1 and bcmatPos2 hold the two trailing bytes of the record's byte
     * row.
     */
    public byte bcmatPos1 = 0;
    public byte bcmatPos2 = 0;
    public byte bcmatPos3 = 0;
    public byte bcmatPos4 = 0;
    public byte bcmatPos5 = 0;
    public short price = 0;
    public short sellPrice = 0;
    public short effect1 = 0;
    public short effect2 = 0;
    public boolean overlap = false;
    public boolean bindable = false;
    public byte baseType = 0;
    public byte level = 0;		//等级
    public short weight = 0;
    public byte arg8 = 0;
    public boolean cando = false;
    public boolean bayable = false;
    public boolean bipot = false;
    public boolean ware = false;
    public boolean transfe = false;
    public String iconName = null;
    public byte arg10 = 0;
    public byte buff_Bouns = 0;
    public short attack_min = 0;		//攻击下限
    public short attack_max = 0;		//攻击上限
    public short magic_hp = 0;
    /**
     * exParam, custBuff_str, resist and holeType are assigned the table's own nested short rows,
     * so writing to their elements changes the loaded table for later lookups.
     */
    public short[] exParam = null;
    public String scrollName = null;
    public byte levelplus = 0;
    public byte d7 = 0;
    public byte d8 = 0;
    public byte d9 = 0;
    public byte d10 = 0;
    public short defense = 0;		//防
    public short buff_sudden = 0;
    public short[] custBuff_str = null;
    /**
     * getItemData lists each of the first three entries that is zero or more.
     */
    public short[] resist = null;		//冰冻/毒/混乱抗性
    public byte d11 = 0;
    /**
     * dodgeBonus and critBonus are shown divided by 100 with integer division, so 250 reads as +2
     * and values under 100 are hidden.
     */
    public short dodgeBonus = 0;			//闪避
    public short critBonus = 0;			//暴击
    public short hpBonus = 0;			//生命
    public short mpBonus = 0;			//精气
    public short custBuff_hp_b = 0;
    public short d12 = 0;
    public String ntextColor = null;
    public short attContinue = 0;
    public short sellIngots = 0;
    public short pointsBuyIngots = 0;
    public byte d13 = 0;
    public byte d14 = 0;
    public byte d15 = 0;
    public byte d1 = 0;
    public short buyTimesRewardIngots = 0;
    public short expMag = 0;
    public short joinMoney = 0;
    public short gemType = 0;
    public short role = 0;
    /**
     * Table 1 battle items take grade from slot 1 of their first nested short row; table 2 skill
     * types 0 and 1 take it from the short row.
     */
    public short grade = 0;
    public short armType = 0;
    public boolean joinbook = false;
    public boolean custBuff_CanCustom = false;
    public boolean longWare = false;
    public boolean suit = false;
    public boolean hasKong = false;
    public String needjob = null;
    public String needRunTrack = null;
    public byte d16 = 0;
    public byte d17 = 0;
    public byte d18 = 0;
    public byte d20 = 0;
    public byte baseSkill = 0;
    public byte jiPin = 0;
    public byte attType = 0;
    public byte useType = 0;
    public byte curSlot = 0;
    public byte bcurSlot = 0;
    public short durable = 0;
    public short partType = 0;
    public short setNum = 0;
    public boolean base4 = false;
    public byte bRole = 0;
    public byte holeNum = 0;
    public byte hasInsertNum = 0;
    public byte setID = 0;
    public byte custBuff_hp = 0;
    public short[] holeType = null;
    public short d19 = 0;
    public int value = 0;

    // Battle use, filled by ItemTable from the record: table 1 items, table 2 skills.
    public short targetMode = 0;					//目标: 0-2 己方, 3-5 敌方
    /**
     * The restore fields are read by readBattleItem from nested short row 0, slots 2 to 6, for
     * table 1 types 0 and 2.
     */
    public short hpRestorePercent = 0;				//回复生命%
    public short hpRestore = 0;						//回复生命
    public short mpRestorePercent = 0;				//回复精气%
    public short mpRestore = 0;						//回复精气
    public short rageRestore = 0;					//回复怒气
    /**
     * Set from flag byte 0 by both readBattleItem and readSkill; any non-zero byte means true, as
     * for every flag below.
     */
    public boolean revives = false;					//复活
    public boolean endsTurn = false;				//用后结束回合
    public boolean curesFreeze = false;				//解冰冻
    public boolean curesBurn = false;				//解灼烧
    public boolean curesConfusion = false;			//解混乱
    public boolean escapes = false;					//逃跑
    /**
     * Costs come from nested short row 0, slots 1 to 6, through readSkill for table 2 types 0 and
     * 1.
     */
    public short hpCost = 0;						//生命消耗
    public short hpCostPercent = 0;					//生命消耗%
    public short mpCost = 0;						//精气消耗
    public short mpCostPercent = 0;					//精气消耗%
    public short rageCost = 0;						//怒气消耗
    public short rageCostPercent = 0;				//怒气消耗%
    /**
     * Effect and screen values take slots 7 to 12 of that same row.
     */
    public short hitEffect = 0;						//目标特效
    public short castEffect = 0;					//施放特效
    public short effectMode = 0;					//2: 突出施放者与目标
    public short shakeDirection = 0;				//震屏方向
    public short flashMode = 0;						//闪屏
    public short shakeDelay = 0;					//震屏前帧数
    /**
     * Table 2 type 0 only: nested short row 1, slots 0 to 3, read after readSkill.
     */
    public short powerPercent = 0;					//威力%
    public short powerBonus = 0;					//威力
    public short statusKind = 0;					//1 冰冻, 2 灼烧, 3 混乱
    public short statusTurns = 0;					//状态回合
    /**
     * Table 2 type 1 only: nested short row 1, slots 0 to 7.
     */
    public short healHpPercent = 0;					//回复生命%
    public short healMpPercent = 0;					//回复精气%
    public short healHp = 0;						//回复生命
    public short healMp = 0;						//回复精气
    public short buffPercent = 0;					//增益%
    public short buffTurns = 0;						//增益回合
    public short buffKind = 0;						//1 攻防, 2 速度, 3 全部
    public short buffAmount = 0;					//增益
    /**
     * Skill flags 1 to 4 of nested byte row 0.
     */
    public boolean darkenScreen = false;			//暗屏
    public boolean markCaster = false;				//突出施放者
    public boolean markTarget = false;				//突出目标
    public boolean moveToSpots = false;				//移到定点
}
