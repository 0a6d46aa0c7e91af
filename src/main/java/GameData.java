/*
 * Parses the packed game data resource into static tables in one pass, through a single call to
 * load made before any table is read. The file holds a module offset table, then sections read
 * strictly in order: header strings and regions, skills, items, units, maps, monsters, effects and
 * shops. Each section is a signed byte record count followed, per record, by UTF strings, fixed
 * short fields and length-prefixed short lists. readSkills also derives skillChains by following
 * each skill's next-level link, and readMonsters sizes its hitbox table from the header's
 * slotCount, so the header must be read first.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class GameData {
    public static int formatVersion;
    /**
     * Read in the header. names has this many entries, and every monster gets this many hitbox
     * slots, so a monster may list at most this many hitboxes.
     */
    public static int slotCount;
    public static String[] names;
    public static String[] tags;
    public static String[] labels;
    public static int labelCount;
    public static int regionCount;
    public static String[] regionNames;
    /**
     * Four shorts per region, read in file order right after the region's name.
     */
    public static short[][] regionRects;
    public static String[][] skillText;
    /**
     * Twelve shorts per skill. Column 2 is the index of the next skill in its chain, or -1 at the
     * end of the chain.
     */
    public static short[][] skillData;
    /**
     * skillTagIds and skillEffectIds rows are byte-counted lists of shorts; skillLinkIds rows hold
     * the byte count times two shorts.
     */
    public static short[][] skillTagIds;
    public static short[][] skillLinkIds;
    public static short[][] skillEffectIds;
    /**
     * One row per chain of skills linked through skillData column 2, listing indices from the
     * first skill to the last.
     */
    public static short[][] skillChains;
    public static short[][] itemData;
    public static short[][] itemListA;
    public static short[][] itemListB;
    public static String[][] itemText;
    public static String[][] unitText;
    public static short[][] unitData;
    public static short[][] unitListA;
    public static short[][] unitListB;
    public static String[][] mapText;
    /**
     * One row per map, its length set by a short count in the file rather than by the 8 columns
     * first allocated.
     */
    public static short[][] mapData;
    /**
     * Each map row holds its short count times two values.
     */
    public static short[][] mapLinks;
    public static String[][] monsterText;
    public static short[][] monsterData;
    /**
     * Indexed by monster, then by slot up to slotCount, then by four shorts.
     */
    public static short[][][] monsterHitboxes;
    public static short[][] monsterFrames;
    /**
     * Each monster row holds its short count times two values.
     */
    public static short[][] monsterAttacks;
    public static short[][] monsterDrops;
    public static String[][] effectText;
    public static short[][] effectData;
    /**
     * Each effect has three lists, each with its own short count in the file.
     */
    public static short[][] effectListA;
    public static short[][] effectListB;
    public static short[][] effectListC;
    public static String[][] shopText;
    public static short[][] shopData;
    public static short[][] shopListA;
    public static short[][] shopListB;

    /**
     * Opens the resource, passes the offset table and calls each section reader in order. An
     * exception is printed and stops parsing, leaving later tables null and the current one partly
     * filled.
     */
    public static void load() {
        // This value is the free memory before loading; the drop in free memory afterwards, shown
        // in KB, approximates the heap the tables take.
        long totalMem = Runtime.getRuntime().freeMemory();
        DataInputStream stream = null;
        try {
            stream = new DataInputStream("".getClass().getResourceAsStream("/bin/gameData.bin"));
            int moduleCount = stream.readByte();
            // moduleCount + 1 ints follow. They are read only to move the stream past them, since
            // each section starts where the previous reader stopped.
            int[] offsets = new int[moduleCount + 1];
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] = stream.readInt();
            }
            // Order matters: the file has no markers between sections, and readMonsters needs
            // slotCount from readHeader.
            readHeader(stream);
            readSkills(stream);
            readItems(stream);
            readUnits(stream);
            readMaps(stream);
            readMonsters(stream);
            readEffects(stream);
            readShops(stream);
            stream.close();
            stream = null;
        } catch (Exception e) {
            e.printStackTrace();
            stream = null;
        } finally {
            stream = null;
        }
        long freeMem = Runtime.getRuntime().freeMemory();
        System.out.println("GameData Mem :" + ((totalMem - freeMem) / 1024L) + "k");
    }

    /**
     * Reads a signed byte count n, then n shorts. A count byte of 0 yields an empty array, and a
     * negative one throws NegativeArraySizeException, which load catches.
     */
    private static short[] readShortArrayByteCount(DataInputStream stream) throws IOException {
        int n = stream.readByte();
        short[] arr = new short[n];
        for (int i = 0; i < n; ++i) {
            arr[i] = stream.readShort();
        }
        return arr;
    }

    /**
     * The count byte is doubled, so the data comes as n pairs; a count of 3 reads 6 shorts.
     */
    private static short[] readShortArrayDoubled(DataInputStream stream) throws IOException {
        int n = stream.readByte() * 2;
        short[] arr = new short[n];
        for (int i = 0; i < n; ++i) {
            arr[i] = stream.readShort();
        }
        return arr;
    }

    /**
     * Same layout as readShortArrayByteCount: a byte count, then that many shorts.
     */
    private static short[] readShortArrayPrefixed(DataInputStream stream) throws IOException {
        int n = stream.readByte();
        short[] arr = new short[n];
        for (int i = 0; i < n; ++i) {
            arr[i] = stream.readShort();
        }
        return arr;
    }

    /**
     * Reads five groups back to back: the format byte, slotCount names, a byte-counted tags list,
     * labels and regions. Each count is a signed byte, and each string is modified UTF-8 read
     * through readUTF.
     */
    private static void readHeader(DataInputStream stream) throws IOException {
        formatVersion = stream.readByte();
        slotCount = stream.readByte();
        names = new String[slotCount];
        for (int i = 0; i < slotCount; ++i) {
            names[i] = stream.readUTF();
        }
        tags = new String[stream.readByte()];
        for (int i = 0; i < tags.length; ++i) {
            tags[i] = stream.readUTF();
        }
        labelCount = stream.readByte();
        labels = new String[labelCount];
        for (int i = 0; i < labelCount; ++i) {
            labels[i] = stream.readUTF();
        }
        // Each region is a name followed by four shorts.
        regionCount = stream.readByte();
        regionNames = new String[regionCount];
        regionRects = new short[regionCount][4];
        for (int i = 0; i < regionCount; ++i) {
            regionNames[i] = stream.readUTF();
            regionRects[i][0] = stream.readShort();
            regionRects[i][1] = stream.readShort();
            regionRects[i][2] = stream.readShort();
            regionRects[i][3] = stream.readShort();
        }
    }

    /**
     * Reads each skill's three strings, twelve shorts and three lists, then builds skillChains
     * from the column 2 links. Example: with links 0→1, 1→2, 2→-1 and 3→-1, skills 1 and 2 are
     * marked as non-roots, so count becomes 2 and the chains are {0,1,2} and {3}.
     */
    private static void readSkills(DataInputStream stream) throws IOException {
        int n1 = stream.readByte();

        GameData.skillText = new String[n1][3];
        GameData.skillData = new short[n1][12];

        GameData.skillTagIds = new short[n1][];
        GameData.skillLinkIds = new short[n1][];
        GameData.skillEffectIds = new short[n1][];

        Vector arr = new Vector();

        for (int i = 0; i < n1; ++i) {
            arr.addElement(String.valueOf(i));

            GameData.skillText[i][0] = stream.readUTF();
            GameData.skillText[i][1] = stream.readUTF();
            GameData.skillText[i][2] = stream.readUTF();

            GameData.skillData[i][0] = stream.readShort();
            GameData.skillData[i][1] = stream.readShort();
            GameData.skillData[i][2] = stream.readShort();
            GameData.skillData[i][3] = stream.readShort();
            GameData.skillData[i][4] = stream.readShort();
            GameData.skillData[i][5] = stream.readShort();
            GameData.skillData[i][6] = stream.readShort();
            GameData.skillData[i][7] = stream.readShort();
            GameData.skillData[i][8] = stream.readShort();
            GameData.skillData[i][9] = stream.readShort();
            GameData.skillData[i][10] = stream.readShort();
            GameData.skillData[i][11] = stream.readShort();

            // The file order is tag list, effect list, then link pairs, which differs from the
            // field declaration order.
            GameData.skillTagIds[i] = readShortArrayPrefixed(stream);
            GameData.skillEffectIds[i] = readShortArrayByteCount(stream);
            GameData.skillLinkIds[i] = readShortArrayDoubled(stream);
        }

        // count starts at the number of skills and drops once for each skill that another skill
        // names as its next, leaving the number of chain roots.
        int count = n1;
        boolean[] isRoot = new boolean[n1];

        for (int i = 0; i < n1; ++i) {
            isRoot[i] = true;
        }

        for (int i = 0; i < n1; ++i) {
            short next = GameData.skillData[i][2];
            // The isRoot check makes a skill named by two others count only once. A next index
            // outside 0 to n1 - 1 throws ArrayIndexOutOfBoundsException, which load catches.
            if (next != -1 && isRoot[next]) {
                --count;
                isRoot[next] = false;
            }
        }

        // Sized by the root count. A skill that sits on a loop with no outside entry is never a
        // root, so it appears in no chain.
        GameData.skillChains = new short[count][];
        int chainIdx = 0;
        for (int i = 0; i < n1; ++i) {
            if (isRoot[i]) {
                Vector chain = new Vector();
                chain.addElement(String.valueOf(i));

                // Follows the next links from the root, storing indices as strings in a Vector for
                // the contains check.
                short cur = GameData.skillData[i][2];
                while (cur != -1) {
                    // A repeated index means the links loop back. The error is printed and the
                    // chain stops before the repeat, so the walk always ends.
                    if (chain.contains(String.valueOf(cur))) {
                        System.out.println(">>Error! 技能数据编辑错误，升级数据间非单一关联!请修正");
                        break;
                    } else {
                        chain.addElement(String.valueOf(cur));
                        cur = GameData.skillData[cur][2];
                    }
                }

                // Copies the collected indices into a short array in walk order.
                GameData.skillChains[chainIdx] = new short[chain.size()];
                for (int j = 0; j < chain.size(); ++j) {
                    GameData.skillChains[chainIdx][j] = Short.parseShort((String) chain.elementAt(j));
                }

                ++chainIdx;
            }
        }

        arr = null;
    }

    /**
     * Per item: three strings, nine shorts, then a byte-counted list into itemListA and another
     * into itemListB.
     */
    private static void readItems(DataInputStream stream) throws IOException {
        int n1 = stream.readByte();

        GameData.itemText = new String[n1][3];
        GameData.itemData = new short[n1][9];
        GameData.itemListA = new short[n1][];
        GameData.itemListB = new short[n1][];

        for (int i = 0; i < n1; ++i) {
            GameData.itemText[i][0] = stream.readUTF();
            GameData.itemText[i][1] = stream.readUTF();
            GameData.itemText[i][2] = stream.readUTF();

            GameData.itemData[i][0] = stream.readShort();
            GameData.itemData[i][1] = stream.readShort();
            GameData.itemData[i][2] = stream.readShort();
            GameData.itemData[i][3] = stream.readShort();
            GameData.itemData[i][4] = stream.readShort();
            GameData.itemData[i][5] = stream.readShort();
            GameData.itemData[i][6] = stream.readShort();
            GameData.itemData[i][7] = stream.readShort();
            GameData.itemData[i][8] = stream.readShort();

            GameData.itemListA[i] = readShortArrayPrefixed(stream);
            GameData.itemListB[i] = readShortArrayByteCount(stream);
        }
    }

    /**
     * Per unit: three strings, eight shorts, a byte-counted list, then a byte-counted list of
     * pairs.
     */
    private static void readUnits(DataInputStream stream) throws IOException {
        int n1 = stream.readByte();

        GameData.unitText = new String[n1][3];
        GameData.unitData = new short[n1][8];

        GameData.unitListA = new short[n1][];
        GameData.unitListB = new short[n1][];

        for (int i = 0; i < n1; ++i) {
            GameData.unitText[i][0] = stream.readUTF();
            GameData.unitText[i][1] = stream.readUTF();
            GameData.unitText[i][2] = stream.readUTF();

            GameData.unitData[i][0] = stream.readShort();
            GameData.unitData[i][1] = stream.readShort();
            GameData.unitData[i][2] = stream.readShort();
            GameData.unitData[i][3] = stream.readShort();
            GameData.unitData[i][4] = stream.readShort();
            GameData.unitData[i][5] = stream.readShort();
            GameData.unitData[i][6] = stream.readShort();
            GameData.unitData[i][7] = stream.readShort();

            GameData.unitListA[i] = readShortArrayByteCount(stream);
            GameData.unitListB[i] = readShortArrayDoubled(stream);
        }
    }

    /**
     * Per map: one string, a short-counted data array and a short count of link pairs. Only column
     * 0 of mapText is filled; column 1 stays null.
     */
    private static void readMaps(DataInputStream stream) throws IOException {
        int n1 = stream.readByte();

        GameData.mapText = new String[n1][2];
        GameData.mapData = new short[n1][8];

        GameData.mapLinks = new short[n1][];

        for (int i = 0; i < n1; ++i) {
            GameData.mapText[i][0] = stream.readUTF();

            // A short count; the 8-element row allocated above is replaced with an array of this
            // length.
            int n2 = stream.readShort();

            GameData.mapData[i] = new short[n2];
            for (int j = 0; j < n2; ++j) {
                GameData.mapData[i][j] = stream.readShort();
            }

            // Links come as pairs, so a count of 5 reads 10 shorts.
            n2 = stream.readShort();
            n2 = n2 << 1;

            GameData.mapLinks[i] = new short[n2];
            for (int j = 0; j < n2; ++j) {
                GameData.mapLinks[i][j] = stream.readShort();
            }
        }
    }

    /**
     * Per monster: two strings, fifteen shorts, a short count of four-short hitboxes, five frame
     * shorts, a short count of attack pairs and a byte-counted drop list.
     */
    private static void readMonsters(DataInputStream stream) throws IOException {
        int n1 = stream.readByte();

        GameData.monsterText = new String[n1][2];
        GameData.monsterData = new short[n1][15];
        // slotCount from the header fixes the second dimension, so readHeader must have run first.
        // Slots that the file does not fill stay all zero.
        GameData.monsterHitboxes = new short[n1][slotCount][4];
        GameData.monsterFrames = new short[n1][5];

        GameData.monsterAttacks = new short[n1][];
        GameData.monsterDrops = new short[n1][];

        for (int i = 0; i < n1; ++i) {
            GameData.monsterText[i][0] = stream.readUTF();
            GameData.monsterText[i][1] = stream.readUTF();

            GameData.monsterData[i][0] = stream.readShort();
            GameData.monsterData[i][1] = stream.readShort();
            GameData.monsterData[i][2] = stream.readShort();
            GameData.monsterData[i][3] = stream.readShort();
            GameData.monsterData[i][4] = stream.readShort();
            GameData.monsterData[i][5] = stream.readShort();
            GameData.monsterData[i][6] = stream.readShort();
            GameData.monsterData[i][7] = stream.readShort();
            GameData.monsterData[i][8] = stream.readShort();
            GameData.monsterData[i][9] = stream.readShort();
            GameData.monsterData[i][10] = stream.readShort();
            GameData.monsterData[i][11] = stream.readShort();
            GameData.monsterData[i][12] = stream.readShort();
            GameData.monsterData[i][13] = stream.readShort();
            GameData.monsterData[i][14] = stream.readShort();

            // The hitbox count must not exceed slotCount; otherwise the write runs past the row
            // and throws.
            int n2 = stream.readShort();
            for (int j = 0; j < n2; ++j) {
                GameData.monsterHitboxes[i][j][0] = stream.readShort();
                GameData.monsterHitboxes[i][j][1] = stream.readShort();
                GameData.monsterHitboxes[i][j][2] = stream.readShort();
                GameData.monsterHitboxes[i][j][3] = stream.readShort();
            }

            GameData.monsterFrames[i][0] = stream.readShort();
            GameData.monsterFrames[i][1] = stream.readShort();
            GameData.monsterFrames[i][2] = stream.readShort();
            GameData.monsterFrames[i][3] = stream.readShort();
            GameData.monsterFrames[i][4] = stream.readShort();

            // Attack entries are pairs, so the count is doubled.
            n2 = stream.readShort();
            n2 = n2 << 1;

            GameData.monsterAttacks[i] = new short[n2];
            for (int j = 0; j < n2; ++j) {
                GameData.monsterAttacks[i][j] = stream.readShort();
            }

            GameData.monsterDrops[i] = readShortArrayPrefixed(stream);
        }
    }

    /**
     * Per effect: two strings, two shorts and three lists, each list with a short count.
     */
    private static void readEffects(DataInputStream stream) throws IOException {
        int n1 = stream.readByte();

        GameData.effectText = new String[n1][2];
        GameData.effectData = new short[n1][2];

        GameData.effectListA = new short[n1][];
        GameData.effectListB = new short[n1][];
        GameData.effectListC = new short[n1][];

        for (int i = 0; i < n1; ++i) {
            GameData.effectText[i][0] = stream.readUTF();
            GameData.effectText[i][1] = stream.readUTF();

            GameData.effectData[i][0] = stream.readShort();
            GameData.effectData[i][1] = stream.readShort();

            // A short count of 0 yields an empty list.
            short n2 = stream.readShort();
            GameData.effectListA[i] = new short[n2];
            for (int j = 0; j < n2; ++j) {
                GameData.effectListA[i][j] = stream.readShort();
            }

            n2 = stream.readShort();
            GameData.effectListB[i] = new short[n2];
            for (int j = 0; j < n2; ++j) {
                GameData.effectListB[i][j] = stream.readShort();
            }

            n2 = stream.readShort();
            GameData.effectListC[i] = new short[n2];
            for (int j = 0; j < n2; ++j) {
                GameData.effectListC[i][j] = stream.readShort();
            }
        }
    }

    /**
     * Per shop: two strings, sixteen shorts, then a byte-counted list into shopListA and another
     * into shopListB.
     */
    private static void readShops(DataInputStream stream) throws IOException {
        int n1 = stream.readByte();

        GameData.shopText = new String[n1][2];
        GameData.shopData = new short[n1][16];

        GameData.shopListA = new short[n1][];
        GameData.shopListB = new short[n1][];

        for (int i = 0; i < n1; ++i) {
            GameData.shopText[i][0] = stream.readUTF();
            GameData.shopText[i][1] = stream.readUTF();

            GameData.shopData[i][0] = stream.readShort();
            GameData.shopData[i][1] = stream.readShort();
            GameData.shopData[i][2] = stream.readShort();
            GameData.shopData[i][3] = stream.readShort();
            GameData.shopData[i][4] = stream.readShort();
            GameData.shopData[i][5] = stream.readShort();
            GameData.shopData[i][6] = stream.readShort();
            GameData.shopData[i][7] = stream.readShort();
            GameData.shopData[i][8] = stream.readShort();
            GameData.shopData[i][9] = stream.readShort();
            GameData.shopData[i][10] = stream.readShort();
            GameData.shopData[i][11] = stream.readShort();
            GameData.shopData[i][12] = stream.readShort();
            GameData.shopData[i][13] = stream.readShort();
            GameData.shopData[i][14] = stream.readShort();
            GameData.shopData[i][15] = stream.readShort();

            GameData.shopListA[i] = readShortArrayPrefixed(stream);
            GameData.shopListB[i] = readShortArrayByteCount(stream);
        }
    }
}
