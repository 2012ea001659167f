/*
 * Parses binary item records into three static tables, numbered 0 to 2, and turns a chosen record
 * into an ItemData. loadItemData reads a record count, has initReadParams allocate fresh temp
 * arrays, lets readItem parse each record into them in order, and then saveReadTable stores those
 * arrays as the chosen table. getItemData points the shared info fields at one record and
 * createItem copies fixed slots from them into a new ItemData, by table and type byte; table 0
 * results also get a generated stat summary as description. All working state is static, so loads
 * and lookups must not overlap.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

///////
//道具表//
///////
public class ItemTable {
    //当前道具的参数表
    public static short[] infoShorts = null;
    /**
     * These info arrays alias the rows of the record last passed to getItemData; createItem,
     * readBattleItem and readSkill read only them, so they must be set first.
     */
    public static int[]  infoInts = null;
    public static boolean[]  infoBooleans = null;
    public static short[][] infoExtShorts = null;
    public static byte[]  infoBytes = null;     //第一字节为道具类型
    public static String[]  infoStrings = null; //前两项为标题和描述
    public static byte[][] infoExts = null;
    public static byte[] infoExtraBytes = null;

    //道具1
    public static int itemCount1 = 0;
    /**
     * Each sum array holds one row per record, indexed by the record's position in the file; that
     * position, not the ID stored at sumShorts1[i][0], is what getItemData takes.
     */
    public static short[][] sumShorts1 = null;
    public static int[][] sumInts1 = null;
    public static boolean[][] sumBooleans1 = null;
    public static short[][][] sumShorts1vv = null;
    public static byte[][] sumInfo1 = null;
    public static String[][] sumStrings1 = null;
    public static byte[][][] sumExts1 = null;
    public static byte[][] sumExtra1 = null;

    //道具0
    public static int itemCount0 = 0;
    /**
     * Table 0 uses the same layout; its records are the only ones given a generated description.
     */
    public static short[][] sumShorts0 = null;
    public static int[][] sumInts0 = null;
    public static boolean[][] sumBooleans0 = null;
    public static short[][][] sumShorts0vv = null;
    public static byte[][] sumInfo0 = null;
    public static String[][] sumStrings0 = null;
    public static byte[][][] sumExts0 = null;
    public static byte[][] sumExtra0 = null;

    //道具2
    public static int itemCount2 = 0;
    /**
     * Table 2 byte rows carry two extra trailing slots after the counted bytes, filled at the end
     * of each record.
     */
    public static short[][] sumShorts2 = null;
    public static int[][] sumInts2 = null;
    public static boolean[][] sumBooleans2 = null;
    public static short[][][] sumShorts2vv = null;
    public static byte[][] sumInfo2 = null;
    public static String[][] sumStrings2 = null;
    public static byte[][][] sumExts2 = null;
    public static byte[][] sumExtra2 = null;

    public static String[][] tempStringsTable = null;
    public static byte[] tempBytes = null;

    //临时读入数据
    public static short[][] tempShorts = null;
    /**
     * readItem fills these and saveReadTable adopts them by reference; because initReadParams
     * allocates new outer arrays for each load, a later load never overwrites a table already
     * saved.
     */
    public static int[][] tempIntegers = null;
    public static boolean[][] tempBooleans = null;
    public static short[][][] tempShortsPP = null;
    public static byte[][] tempInfoS = null;
    public static String[][] tempStrings2Table = null;
    public static byte[][][] tempExtSS = null;
    public static byte[][] tempExtraBytes = null;

    //信息字节表中额外预留的位数
    private static int reservedBytes = 0;

    public static final int[] teamOffsets = new int[]{2,10,18,28,36,46,54,62,70,78,86,94,102,110,118,128,142,156,170,184,198,212,222,236,246,260,270,284,294,308,318,332,342,356,366,380,390,404,414,428,438,452,462,476,490,504,510,520,534,548,562,568,574,588,594,608,614,628,634,640,646,660,674,688,694,700,710,724,732,742,748,754,760,766,780,786,796,806,820,828,834,840,846};

    //加载道具数据文件
    public static void loadItemData(String itemDataFile,int tableNum)
    {
        // The lookup goes through String's class, so a name without a leading '/' resolves
        // relative to the java/lang package.
        DataInputStream in=new DataInputStream(itemDataFile.getClass().getResourceAsStream(itemDataFile));

        try {
            //读取道具数量
            short allItems = in.readShort();
            // The count is recorded before any record is parsed; a tableNum outside 0 to 2 keeps
            // no count, and saveReadTable then stores nothing.
            switch(tableNum)
            {
                case 0:itemCount0 = allItems; break;
                case 1:itemCount1 = allItems; break;
                case 2:itemCount2 = allItems; break;
                default:break;
            }
            // The count is a signed short, so one file holds at most 32767 records.
            initReadParams(allItems);

            //依次读入各个道具
            for(int i=0;i<allItems;i++)
            {
                // Records have no length prefix, so each readItem call must consume exactly one
                // record for the next one to start at the right byte.
                readItem(i,in,tableNum);
            }
            // Reached only when every record parsed; an IOException jumps past it, leaving the
            // table's previous arrays in place.
            saveReadTable(tableNum);
        } catch (IOException e) {

        } finally {
            try {
                // Closing in finally releases the stream whether parsing finished or threw.
                in.close();
            } catch (IOException e) {
            }
        }
    }

    //读入单个道具到临时表
    private static void readItem(int i,DataInputStream in,int tableNum) throws IOException
    {
        // Record layout in order: type byte, title and description as modified UTF-8, ID short,
        // then counted sections of bytes, shorts, ints, booleans, extra strings, nested byte rows,
        // nested short rows and extra bytes, and for table 2 two trailing bytes.
        byte itemType = in.readByte();
        String title = in.readUTF();
        String description = in.readUTF();
        short itemID = in.readShort();
        // Slot 0 of the byte row is kept for the type, and table 2 also keeps the last two slots
        // for its trailing bytes.
        if(tableNum == 2)
        {
            reservedBytes = 3;
        }
        else
        {
            reservedBytes = 1;
        }

        //字节表,0号为道具类型
        byte bytesNum = in.readByte();
        // The row is sized for the type slot, the counted bytes at indices 1 to bytesNum, and the
        // reserve: in table 2 a count of 6 gives length 9, with indices 7 and 8 filled at the end.
        tempInfoS[i] = new byte[bytesNum + reservedBytes];
        for(int j=1;j<=bytesNum;j++)
        {
            tempInfoS[i][j] = in.readByte();
        }
        // The type goes in last because the loop starts at index 1 and never touches slot 0.
        tempInfoS[i][0] = itemType;

        //短整型表,0号为道具ID
        tempShorts[i] = new short[in.readByte() + 1];
        // The count excludes the ID, so the row is one longer: a count of 3 reads three shorts
        // into slots 1 to 3, and slot 0 gets the ID.
        for(int j=1;j<tempShorts[i].length;j++)
        {
            tempShorts[i][j] = in.readShort();
        }
        tempShorts[i][0] = itemID;

        //整型表
        tempIntegers[i] = new int[in.readByte()];
        // Ints, booleans and extra bytes have no reserved slot and start at index 0.
        for(int j=0;j<tempIntegers[i].length;j++)
        {
            tempIntegers[i][j] = in.readInt();
        }

        //布尔表
        tempBooleans[i] = new boolean[in.readByte()];
        for(int j=0;j<tempBooleans[i].length;j++)
        {
            tempBooleans[i][j] = in.readBoolean();
        }

        //字符串表,前两项为标题和描述
        tempStrings2Table[i] = new String[in.readByte() + 2];
        // Extra strings start at slot 2; slots 0 and 1 get the title and description once the row
        // exists.
        for(int j=2;j<tempStrings2Table[i].length;j++)
        {
            tempStrings2Table[i][j] = in.readUTF();
        }

        //二维字节
        tempExtSS[i] = new byte[in.readByte()][];
        // Each nested byte row carries its own length byte before its data, so rows may differ in
        // length.
        for(int j=0;j<tempExtSS[i].length;j++)
        {
            tempExtSS[i][j] = new byte[in.readByte()];
            for(int k=0;k<tempExtSS[i][j].length;k++)
            {
                tempExtSS[i][j][k] = in.readByte();
            }
        }

        //二维短整型
        tempShortsPP[i] = new short[in.readByte()][];
        // Nested short rows follow the same pattern, a length byte then that many shorts;
        // createItem uses rows 0 and 1 by position.
        for(int j=0;j<tempShortsPP[i].length;j++)
        {
            tempShortsPP[i][j] = new short[in.readByte()];
            for(int k=0;k<tempShortsPP[i][j].length;k++)
            {
                tempShortsPP[i][j][k] = in.readShort();
            }
        }

        //附加字节表
        tempExtraBytes[i] = new byte[in.readByte()];
        for(int j=0;j<tempExtraBytes[i].length;j++)
        {
            tempExtraBytes[i][j] = in.readByte();
        }

        //道具2在字节表末尾还有两个字节
        if(tableNum == 2)
        {
            // These two bytes come after the extra-byte section in the stream; createItem reads
            // them back as bcmatPos1 and bcmatPos2.
            tempInfoS[i][tempInfoS[i].length - 2] = in.readByte();
            tempInfoS[i][tempInfoS[i].length - 1] = in.readByte();
        }
        // Title and description were held in locals because the string row is only allocated after
        // its count is read.
        tempStrings2Table[i][0] = title;
        tempStrings2Table[i][1] = description;
    }

    //把临时表保存为对应道具表
    public static void saveReadTable(int tableNum)
    {
        // The temp arrays are stored by reference, not copied; loading the same table again
        // replaces its arrays, and any tableNum outside 0 to 2 stores nothing.
        switch(tableNum)
        {
            case 0:
                sumShorts0 = tempShorts;
                sumInts0 = tempIntegers;
                sumBooleans0 = tempBooleans;
                sumShorts0vv = tempShortsPP;
                sumInfo0 = tempInfoS;
                sumStrings0 = tempStrings2Table;
                sumExts0 = tempExtSS;
                sumExtra0 = tempExtraBytes;
                break;
            case 1:
                sumShorts1 = tempShorts;
                sumInts1 = tempIntegers;
                sumBooleans1 = tempBooleans;
                sumShorts1vv = tempShortsPP;
                sumInfo1 = tempInfoS;
                sumStrings1 = tempStrings2Table;
                sumExts1 = tempExtSS;
                sumExtra1 = tempExtraBytes;
                break;
            case 2:
                sumShorts2 = tempShorts;
                sumInts2 = tempIntegers;
                sumBooleans2 = tempBooleans;
                sumShorts2vv = tempShortsPP;
                sumInfo2 = tempInfoS;
                sumStrings2 = tempStrings2Table;
                sumExts2 = tempExtSS;
                sumExtra2 = tempExtraBytes;
                break;
            default:
                break;
        }
    }

    //获取道具信息
    public static ItemData getItemData(int tableNum, int itemID)
    {
        //设置当前参数表
        switch(tableNum)
        {
            // itemID is a row index: an index outside the loaded row count throws
            // ArrayIndexOutOfBoundsException, and a table that was never loaded throws
            // NullPointerException.
            case 0:
                infoShorts = sumShorts0[itemID];
                infoInts = sumInts0[itemID];
                infoBooleans = sumBooleans0[itemID];
                infoExtShorts = sumShorts0vv[itemID];
                infoBytes = sumInfo0[itemID];
                infoStrings = sumStrings0[itemID];
                infoExts = sumExts0[itemID];
                infoExtraBytes = sumExtra0[itemID];
                break;
            case 1:
                infoShorts = sumShorts1[itemID];
                infoInts = sumInts1[itemID];
                infoBooleans = sumBooleans1[itemID];
                infoExtShorts = sumShorts1vv[itemID];
                infoBytes = sumInfo1[itemID];
                infoStrings = sumStrings1[itemID];
                infoExts = sumExts1[itemID];
                infoExtraBytes = sumExtra1[itemID];
                break;
            case 2:
                infoShorts = sumShorts2[itemID];
                infoInts = sumInts2[itemID];
                infoBooleans = sumBooleans2[itemID];
                infoExtShorts = sumShorts2vv[itemID];
                infoBytes = sumInfo2[itemID];
                infoStrings = sumStrings2[itemID];
                infoExts = sumExts2[itemID];
                infoExtraBytes = sumExtra2[itemID];
                break;
            default:
                break;
        }

        // 道具0:生成属性描述
        if(tableNum == 0)
        {
            // createItem reads the info arrays just set; infoBytes[0] is the record's type byte.
            ItemData temp = createItem(tableNum,infoBytes[0]);
            StringBuffer describeBuff = new StringBuffer();
            // A non-empty stored description comes first, separated from the stats by '|'.
            if(temp.description != null && temp.description.length() != 0)
            {
                describeBuff.append(temp.description).append('|');
            }
            // Level is always appended with a trailing comma, so the buffer is never empty when
            // the last comma is trimmed.
            describeBuff.append("等级:").append(temp.level).append(',');
            // Attack shows when either bound is non-zero, as a range: min 12 and max 18 give
            // 攻击12-18.
            if(temp.attack_max != 0 || temp.attack_min != 0)
            {
                describeBuff.append("攻击").append(temp.attack_min).append('-').append(temp.attack_max).append(',');
            }
            // The defence line is shown when either field is non-zero, but only defense is
            // printed.
            if(temp.defense != 0 || temp.d1 != 0)
            {
                describeBuff.append("防").append(temp.defense).append(',');
            }
            // Integer division by 100: 250 shows as 闪避+2, while any value from -99 to 99 is
            // hidden.
            if(temp.dodgeBonus / 100 != 0)
            {
                describeBuff.append("闪避+").append(temp.dodgeBonus / 100).append(',');
            }
            if(temp.critBonus / 100 != 0)
            {
                describeBuff.append("暴击+").append(temp.critBonus / 100).append(',');
            }
            if(temp.hpBonus != 0)
            {
                describeBuff.append("生命+").append(temp.hpBonus).append(',');
            }
            if(temp.mpBonus != 0)
            {
                describeBuff.append("精气+").append(temp.mpBonus).append(',');
            }
            // Each of the first three resist entries is shown when zero or above, so 0 still
            // prints +0 and only a negative value hides its line; resist is set only for table 0
            // types 1 to 4.
            if(temp.resist != null && temp.resist.length >= 3)
            {
                if(temp.resist[0] >= 0)
                {
                    describeBuff.append("冰冻抗性+").append(temp.resist[0]).append(',');
                }
                if(temp.resist[1] >= 0)
                {
                    describeBuff.append("毒抗性+").append(temp.resist[1]).append(',');
                }
                if(temp.resist[2] >= 0)
                {
                    describeBuff.append("混乱抗性+").append(temp.resist[2]).append(',');
                }
            }
            String descripte = new String(describeBuff);
            // Trims the final comma: level 5 with hpBonus 30 and no description builds 等级:5,生命+30,
            // and that becomes 等级:5,生命+30 without the comma.
            if(descripte.charAt(descripte.length() - 1) == ',')
            {
                descripte = descripte.substring(0,descripte.length()-1);
            }
            // The generated text replaces the description only on this returned object; the stored
            // string row keeps the original.
            temp.description = descripte;
            return temp;
        }
        // Tables 1 and 2 return the stored description unchanged.
        return createItem(tableNum,infoBytes[0]);
    }

    //初始化临时读入参数
    public static void initReadParams(int allItems)
    {
        // Fresh outer arrays of allItems rows each; readItem sizes the inner rows per record.
        tempInfoS = new byte[allItems][];
        tempShorts = new short[allItems][];
        tempIntegers = new int[allItems][];
        tempBooleans = new boolean[allItems][];
        tempShortsPP = new short[allItems][][];
        tempExtraBytes = new byte[allItems][];
        tempStrings2Table = new String[allItems][];
        tempExtSS = new byte[allItems][][];
    }

    //按ID列表获取道具
    public static ItemData[] getItems(int tableNum,short[] itemIDs)
    {
        // One result per ID in the same order; IDs are row indexes, and a negative one throws
        // ArrayIndexOutOfBoundsException.
        ItemData[] items = new ItemData[itemIDs.length];
        for(int i=0;i<itemIDs.length;i++)
        {
            items[i] = getItemData(tableNum,itemIDs[i]);
        }
        return items;
    }

    //判断道具类型是否符合过滤标志
    private static boolean judgeTypes(ItemData item, int filter) {
        // Only the type byte is tested, never the table: 0x1, 0x2, 0x4 and 0x8 accept types 0 to
        // 3, while 0x800 and 0x400000 also accept type 0, 0x800000 type 1 and 0x1000000 type 2. A
        // filter of 0x0006 accepts types 1 and 2, and type 4 or above never passes.
        if(item.type == 0 && (filter & 0x0001) != 0) return true;
        if(item.type == 1 && (filter & 0x0002) != 0) return true;
        if(item.type == 2 && (filter & 0x0004) != 0) return true;
        if(item.type == 3 && (filter & 0x0008) != 0) return true;
        if(item.type == 0 && (filter & 0x0800) != 0) return true;
        if(item.type == 0 && (filter & 0x400000) != 0) return true;
        if(item.type == 1 && (filter & 0x800000) != 0) return true;
        if(item.type == 2 && (filter & 0x1000000) != 0) return true;
        return false;
    }

    //按ID列表获取符合过滤标志的道具,跳过负数ID
    public static ItemData[] getItems(int tableNum,short[] itemIDs,int filter)
    {
        // The Vector starts at the input length, the most items that can pass.
        Vector vector = new Vector(itemIDs.length);
        for(int i=0;i<itemIDs.length;i++)
        {
            // Negative entries are skipped without a lookup; for IDs {3,-1,5} with filter 0x1,
            // where row 3 has type 0 and row 5 type 2, only row 3 is returned.
            if(itemIDs[i] > -1)
            {
                ItemData item = getItemData(tableNum,itemIDs[i]);
                if(judgeTypes(item,filter))
                {
                    vector.addElement(item);
                }
            }
        }
        // Copied into an exactly sized array, which is empty when nothing passes.
        ItemData[] items = new ItemData[vector.size()];
        for(int i=0;i<items.length;i++)
        {
            items[i] = (ItemData)vector.elementAt(i);
        }
        return items;
    }

    //战斗道具: 二维短整型0号为目标与回复, 二维字节0号为标志
    private static void readBattleItem(ItemData item)
    {
        // Needs nested short row 0 with at least 7 values and nested byte row 0 with at least 6
        // flags, or ArrayIndexOutOfBoundsException is thrown.
        short[] effect = infoExtShorts[0];
        item.targetMode = effect[0];
        // Slot 1 of the battle row goes to grade, between the target mode and the restore values.
        item.grade = effect[1];
        item.hpRestorePercent = effect[2];
        item.hpRestore = effect[3];
        item.mpRestorePercent = effect[4];
        item.mpRestore = effect[5];
        item.rageRestore = effect[6];
        byte[] flags = infoExts[0];
        // Each flag is true for any non-zero byte.
        item.revives = flags[0] != 0;
        item.endsTurn = flags[1] != 0;
        item.curesFreeze = flags[2] != 0;
        item.curesBurn = flags[3] != 0;
        item.curesConfusion = flags[4] != 0;
        item.escapes = flags[5] != 0;
    }

    //技能: 二维短整型0号为目标、消耗与特效, 二维字节0号为画面标志
    private static void readSkill(ItemData item)
    {
        // Needs nested short row 0 with at least 13 values and nested byte row 0 with at least 5
        // flags.
        short[] use = infoExtShorts[0];
        item.targetMode = use[0];
        item.hpCost = use[1];
        item.hpCostPercent = use[2];
        item.mpCost = use[3];
        item.mpCostPercent = use[4];
        item.rageCost = use[5];
        item.rageCostPercent = use[6];
        item.hitEffect = use[7];
        item.castEffect = use[8];
        item.effectMode = use[9];
        item.shakeDirection = use[10];
        item.flashMode = use[11];
        item.shakeDelay = use[12];
        byte[] flags = infoExts[0];
        // Flag 0 sets revives, the same field battle items use; flags 1 to 4 drive screen effects.
        item.revives = flags[0] != 0;
        item.darkenScreen = flags[1] != 0;
        item.markCaster = flags[2] != 0;
        item.markTarget = flags[3] != 0;
        item.moveToSpots = flags[4] != 0;
    }

    //根据当前参数表创建道具
    public static ItemData createItem(int tableNum,int itemType)
    {
        // Each table and type branch copies fixed slots of the info arrays; slot indices start at
        // 1 for bytes and shorts and at 2 for strings because the lower slots hold the type, ID,
        // title and description that are set after the switch.
        ItemData item = new ItemData();
        switch(tableNum)
        {
            case 0:
                switch(itemType)
                {
                    // Table 0 type 0 takes nested short row 0 as exParam and needs at least five
                    // extra bytes.
                    case 0:
                        item.buff_Bouns = infoBytes[1];
                        item.level = infoBytes[2];
                        item.price = infoShorts[1];
                        item.sellPrice = infoShorts[2];
                        item.attack_min = infoShorts[3];
                        item.attack_max = infoShorts[4];
                        item.magic_hp = infoShorts[5];
                        item.exParam = infoExtShorts[0];
                        item.levelplus = infoExtraBytes[0];
                        item.d7 = infoExtraBytes[1];
                        item.d8 = infoExtraBytes[2];
                        item.d9 = infoExtraBytes[3];
                        item.d10 = infoExtraBytes[4];
                        break;
                    // Type 1 reads resist from nested short row 1, the row getItemData lists in
                    // the description.
                    case 1:
                        item.level = infoBytes[1];
                        item.price = infoShorts[1];
                        item.sellPrice = infoShorts[2];
                        item.defense = infoShorts[3];
                        item.buff_sudden = infoShorts[4];
                        item.custBuff_str = infoExtShorts[0];
                        item.resist = infoExtShorts[1];
                        item.d7 = infoExtraBytes[0];
                        item.d8 = infoExtraBytes[1];
                        item.d9 = infoExtraBytes[2];
                        item.d10 = infoExtraBytes[3];
                        break;
                    // Types 2, 3 and 4 share one slot layout, reading shorts 1 to 12 after the ID
                    // and the first extra string as ntextColor.
                    case 2:
                        item.level = infoBytes[1];
                        item.d11 = infoBytes[2];
                        item.price = infoShorts[1];
                        item.sellPrice = infoShorts[2];
                        item.attack_min = infoShorts[3];
                        item.attack_max = infoShorts[4];
                        item.defense = infoShorts[5];
                        item.dodgeBonus = infoShorts[6];
                        item.critBonus = infoShorts[7];
                        item.hpBonus = infoShorts[8];
                        item.mpBonus = infoShorts[9];
                        item.custBuff_hp_b = infoShorts[10];
                        item.d12 = infoShorts[11];
                        item.buff_sudden = infoShorts[12];
                        item.custBuff_str = infoExtShorts[0];
                        item.resist = infoExtShorts[1];
                        item.ntextColor = infoStrings[2];
                        // Extra bytes 0, 1 and 2 go to d9, d8 and d10 in that order, unlike type
                        // 1, which maps slots 0 to 3 onto d7 to d10.
                        item.d9 = infoExtraBytes[0];
                        item.d8 = infoExtraBytes[1];
                        item.d10 = infoExtraBytes[2];
                        break;
                    case 3:
                        item.level = infoBytes[1];
                        item.d11 = infoBytes[2];
                        item.price = infoShorts[1];
                        item.sellPrice = infoShorts[2];
                        item.attack_min = infoShorts[3];
                        item.attack_max = infoShorts[4];
                        item.defense = infoShorts[5];
                        item.dodgeBonus = infoShorts[6];
                        item.critBonus = infoShorts[7];
                        item.hpBonus = infoShorts[8];
                        item.mpBonus = infoShorts[9];
                        item.custBuff_hp_b = infoShorts[10];
                        item.d12 = infoShorts[11];
                        item.buff_sudden = infoShorts[12];
                        item.custBuff_str = infoExtShorts[0];
                        item.resist = infoExtShorts[1];
                        item.ntextColor = infoStrings[2];
                        item.d9 = infoExtraBytes[0];
                        item.d8 = infoExtraBytes[1];
                        item.d10 = infoExtraBytes[2];
                        break;
                    case 4:
                        item.level = infoBytes[1];
                        item.d11 = infoBytes[2];
                        item.price = infoShorts[1];
                        item.sellPrice = infoShorts[2];
                        item.attack_min = infoShorts[3];
                        item.attack_max = infoShorts[4];
                        item.defense = infoShorts[5];
                        item.dodgeBonus = infoShorts[6];
                        item.critBonus = infoShorts[7];
                        item.hpBonus = infoShorts[8];
                        item.mpBonus = infoShorts[9];
                        item.custBuff_hp_b = infoShorts[10];
                        item.d12 = infoShorts[11];
                        item.buff_sudden = infoShorts[12];
                        item.custBuff_str = infoExtShorts[0];
                        item.resist = infoExtShorts[1];
                        item.ntextColor = infoStrings[2];
                        item.d9 = infoExtraBytes[0];
                        item.d8 = infoExtraBytes[1];
                        item.d10 = infoExtraBytes[2];
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch(itemType)
                {
                    // Types 0 and 2 also run readBattleItem, so their records must carry the
                    // battle rows in nested short row 0 and nested byte row 0.
                    case 0:
                        item.bcmatPos3 = infoBytes[1];
                        item.bcmatPos4 = infoBytes[2];
                        item.bcmatPos5 = infoBytes[3];
                        item.price = infoShorts[1];
                        item.sellPrice = infoShorts[2];
                        item.effect1 = infoShorts[3];
                        item.effect2 = infoShorts[4];
                        item.overlap = infoBooleans[0];
                        item.bindable = infoBooleans[1];
                        item.baseType = infoExtraBytes[0];
                        readBattleItem(item);
                        break;
                    case 1:
                        item.level = infoBytes[1];
                        item.price = infoShorts[1];
                        item.sellPrice = infoShorts[2];
                        item.weight = infoShorts[3];
                        item.baseType = infoExtraBytes[0];
                        item.arg8 = infoExtraBytes[1];
                        break;
                    case 2:
                        item.bcmatPos3 = infoBytes[1];
                        item.price = infoShorts[1];
                        item.sellPrice = infoShorts[2];
                        item.cando = infoBooleans[0];
                        item.bayable = infoBooleans[1];
                        item.bipot = infoBooleans[2];
                        item.ware = infoBooleans[3];
                        item.overlap = infoBooleans[4];
                        item.baseType = infoExtraBytes[0];
                        readBattleItem(item);
                        break;
                    // Type 3 takes its first extra string as iconName.
                    case 3:
                        item.price = infoShorts[1];
                        item.sellPrice = infoShorts[2];
                        item.transfe = infoBooleans[0];
                        item.iconName = infoStrings[2];
                        item.arg10 = infoExtraBytes[0];
                        break;
                    // Types 4, 5 and 6 read the same three shorts.
                    case 4:
                        item.attContinue = infoShorts[1];
                        item.sellIngots = infoShorts[2];
                        item.pointsBuyIngots = infoShorts[3];
                        break;
                    case 5:
                        item.attContinue = infoShorts[1];
                        item.sellIngots = infoShorts[2];
                        item.pointsBuyIngots = infoShorts[3];
                        break;
                    case 6:
                        item.attContinue = infoShorts[1];
                        item.sellIngots = infoShorts[2];
                        item.pointsBuyIngots = infoShorts[3];
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch(itemType)
                {
                    // Skill type 0 needs at least 6 bytes, 7 shorts after the ID, 5 booleans, 2
                    // extra strings and 9 extra bytes, besides the nested rows.
                    case 0:
                        item.d13 = infoBytes[1];
                        item.d14 = infoBytes[2];
                        item.d15 = infoBytes[3];
                        item.bcmatPos3 = infoBytes[4];
                        item.buff_Bouns = infoBytes[5];
                        item.d1 = infoBytes[6];
                        item.buyTimesRewardIngots = infoShorts[1];
                        item.expMag = infoShorts[2];
                        item.joinMoney = infoShorts[3];
                        item.gemType = infoShorts[4];
                        item.role = infoShorts[5];
                        item.grade = infoShorts[6];
                        item.armType = infoShorts[7];
                        item.joinbook = infoBooleans[0];
                        item.custBuff_CanCustom = infoBooleans[1];
                        item.longWare = infoBooleans[2];
                        item.suit = infoBooleans[3];
                        item.hasKong = infoBooleans[4];
                        item.needjob = infoStrings[2];
                        item.needRunTrack = infoStrings[3];
                        item.baseType = infoExtraBytes[0];
                        item.d8 = infoExtraBytes[1];
                        item.levelplus = infoExtraBytes[2];
                        item.d16 = infoExtraBytes[3];
                        item.d17 = infoExtraBytes[4];
                        item.d18 = infoExtraBytes[5];
                        item.d20 = infoExtraBytes[6];
                        item.baseSkill = infoExtraBytes[7];
                        item.jiPin = infoExtraBytes[8];
                        //攻击技能: 威力与状态
                        readSkill(item);
                        // Nested short row 1 holds power and status for this type, in slots 0 to
                        // 3.
                        item.powerPercent = infoExtShorts[1][0];
                        item.powerBonus = infoExtShorts[1][1];
                        item.statusKind = infoExtShorts[1][2];
                        item.statusTurns = infoExtShorts[1][3];
                        break;
                    // Type 1 reads 8 bytes, 8 shorts after the ID, 7 booleans and 7 extra bytes,
                    // and its nested short row 1 holds heal and buff values in slots 0 to 7.
                    case 1:
                        item.attType = infoBytes[1];
                        item.useType = infoBytes[2];
                        item.d13 = infoBytes[3];
                        item.d14 = infoBytes[4];
                        item.d15 = infoBytes[5];
                        item.bcmatPos3 = infoBytes[6];
                        item.curSlot = infoBytes[7];
                        item.bcurSlot = infoBytes[8];
                        item.durable = infoShorts[1];
                        item.partType = infoShorts[2];
                        item.buyTimesRewardIngots = infoShorts[3];
                        item.expMag = infoShorts[4];
                        item.joinMoney = infoShorts[5];
                        item.setNum = infoShorts[6];
                        item.grade = infoShorts[7];
                        item.armType = infoShorts[8];
                        item.bindable = infoBooleans[0];
                        item.base4 = infoBooleans[1];
                        item.joinbook = infoBooleans[2];
                        item.custBuff_CanCustom = infoBooleans[3];
                        item.longWare = infoBooleans[4];
                        item.suit = infoBooleans[5];
                        item.hasKong = infoBooleans[6];
                        item.needjob = infoStrings[2];
                        item.needRunTrack = infoStrings[3];
                        item.baseType = infoExtraBytes[0];
                        item.bRole = infoExtraBytes[1];
                        item.d17 = infoExtraBytes[2];
                        item.d18 = infoExtraBytes[3];
                        item.d20 = infoExtraBytes[4];
                        item.baseSkill = infoExtraBytes[5];
                        item.jiPin = infoExtraBytes[6];
                        //辅助技能: 回复与增益
                        readSkill(item);
                        item.healHpPercent = infoExtShorts[1][0];
                        item.healMpPercent = infoExtShorts[1][1];
                        item.healHp = infoExtShorts[1][2];
                        item.healMp = infoExtShorts[1][3];
                        item.buffPercent = infoExtShorts[1][4];
                        item.buffTurns = infoExtShorts[1][5];
                        item.buffKind = infoExtShorts[1][6];
                        item.buffAmount = infoExtShorts[1][7];
                        break;
                    // Type 2 does not call readSkill; nested short row 1 becomes holeType instead.
                    case 2:
                        item.holeNum = infoBytes[1];
                        item.hasInsertNum = infoBytes[2];
                        item.setID = infoBytes[3];
                        item.custBuff_hp = infoBytes[4];
                        item.attack_min = infoShorts[1];
                        item.attack_max = infoShorts[2];
                        item.defense = infoShorts[3];
                        item.dodgeBonus = infoShorts[4];
                        item.critBonus = infoShorts[5];
                        item.d12 = infoShorts[6];
                        item.hpBonus = infoShorts[7];
                        item.mpBonus = infoShorts[8];
                        item.custBuff_hp_b = infoShorts[9];
                        item.armType = infoShorts[10];
                        item.custBuff_str = infoExtShorts[0];
                        item.holeType = infoExtShorts[1];
                        item.needjob = infoStrings[2];
                        item.needRunTrack = infoStrings[3];
                        item.levelplus = infoExtraBytes[0];
                        item.d17 = infoExtraBytes[1];
                        break;
                    default:
                        break;
                }
                //字节表末尾的两个字节
                item.bcmatPos1 = infoBytes[infoBytes.length - 2];
                item.bcmatPos2 = infoBytes[infoBytes.length - 1];
                break;
            default:
                break;
        }
        // These common fields are set for every table and type, so a type with no branch ends up
        // with only these.
        item.type = infoBytes[0];
        item.title = infoStrings[0];
        item.description = infoStrings[1];
        item.id = infoShorts[0];
        return item;
    }
}
