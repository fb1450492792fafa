/*
 * Carries one character's state: identity, progression, a 14-row by 5-column skill level table
 * with a matching bonus table, and five-slot stat, flag and counter arrays. buildPartsA and
 * buildPartsB take the skill row chosen by dir and pack its five columns into an ItemSet as {dir,
 * column, value} triples, so dir must lie between 0 and 13. copyBaseValues restores stats from
 * baseStats and clears both counter arrays. findLevel sets levelIndex from the shared
 * levelThresholds table, which must be set before it is called.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Character 
{
    public Character()
    {
        index	= -1;
        skillLevels = new short[14][5];
        skillBonus = new short[14][5];
        // Khoi tao mang 2 chieu
		for(int i=0;i<14;i++)
		{
			for(int j=0;j<5;j++)
			{
				skillLevels[i][j] = 0;
				skillBonus[i][j] = 0;
			}
		}
		//Khoi tao mang 1 chieu
		baseStats = new short[5];
		stats = new short[5];
		flagsA = new byte[5];
		flagsB = new byte[5];
		counterA = new int[5];
		counterB = new int[5];
		damage = new int[5];
    }
    
    public final void copyBaseValues()
    {
        for(int i = 0; i < baseStats.length; i++)
        {
            stats[i] = baseStats[i];
            counterA[i] = 0;
            counterB[i] = 0;
        }
    }

    public final void buildPartsA()
	{
		short as[][] = new short[5][];
		
		short as2[] = new short[3];
		as2[0] = dir;
		// as2[1] keeps its default 0, so this entry has the same {dir, column, value} shape as the
		// four entries below.
		as2[2] = skillLevels[dir][0];
		as[0] = as2;
		
		as[1] = new short[] {(short)dir, (short)1, skillLevels[dir][1]};
		as[2] = new short[] {(short)dir, (short)2, skillLevels[dir][2]};
		as[3] = new short[] {(short)dir, (short)3, skillLevels[dir][3]};
		as[4] = new short[] {(short)dir, (short)4, skillLevels[dir][4]};
		partsA = new ItemSet(as);
	}
 
    public final void buildPartsB()
	{
		short as[][] = new short[5][];
		// Only as[0] keeps the array allocated here; the other four are replaced below.
		for (int i = 0; i < 5; i++) {
			as[i] = new short[3];	
		}
		as[0][0] = (short) dir;
		as[0][2] = skillBonus[dir][0];
		
		as[1] = new short[] {(short)dir, (short)1, skillBonus[dir][1]};
		as[2] = new short[] {(short)dir, (short)2, skillBonus[dir][2]};
		as[3] = new short[] {(short)dir, (short)3, skillBonus[dir][3]};
		as[4] = new short[] {(short)dir, (short)4, skillBonus[dir][4]};

		partsB = new ItemSet(as);
	}

	public final void resetCounters()
	{
		for(int j = 0; j < 5; j++)
		{
			counterA[j] = 0;
			counterB[j] = 0;
		}
	}
	
	public final void resetAll()
	{
		// Unlike resetCounters, this also clears both flag arrays; stats are left as they are.
		for (int i=0; i<5; i++)
		{
			counterA[i] = 0; counterB[i] = 0;
			flagsA[i] = 0; flagsB[i] = 0;
		}
	}
	
	 public final void findLevel()
    {
	        // Picks the first index whose threshold exp reaches, so with descending thresholds
	        // {1000, 500, 0} and exp 600 it gives 1; if none match, levelIndex keeps its old
	        // value.
	        for(int i = 0; i < levelThresholds.length; i++)
	            if(exp >= levelThresholds[i])
	            {
	                levelIndex =  i;
					return;
	            }
	 }
    
    public String name;
    public int index;
	public int rank;
	public int exp;
	public int hp;
	public int mp;
	public short frame;
	public int cooldown;
	public byte dir;
    public short power;
    public short skillLevels[][];
    public short skillBonus[][];
	public int posX, posY;
    public short baseStats[];
	public ItemSet partsA, partsB;
	public String title;
    public int gold;
    public short stats[];
    public byte flagsA[];
    public byte flagsB[];
    public int counterA[];
    public int counterB[];
    public int levelIndex;
	public boolean alive;
    public int speed;
	public int[] damage;
	public static String skillNames[];
	public static int[] levelThresholds;
	public static int count;
	public Image sprite;
	public String label;
	public String note;
	public byte kind;
    public boolean visible;
}
