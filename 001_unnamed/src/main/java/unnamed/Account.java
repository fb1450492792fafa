/*
 * Keeps two strings, tk and mk, which start as "acc" and "pass" and are replaced together by reg,
 * behind a lazily created shared instance. It also turns space-separated groups of binary digits
 * into one character per group, and sends SMS messages, reporting success or failure through
 * Game.showMessage.
 */
package unnamed;

import selnoVo.Game;
import selnoVo.SmsGui;

import java.util.Vector;

public final class Account 
{

    public static Account dx;

    public String tk;
    public String mk;
    public static Account getInstance()
    {
            if (dx==null)
                    dx= new Account();
            return dx;
    }

    public final boolean bchat(String msg) {
        return false;
    }

  public Account()
    {
              tk="acc";
              mk="pass";
    }
  // chuyen chuoi cac so nhi phan cach nhau boi dau cach thanh chuoi ky tu
public String decodeDigits  (String str)
    {
        String s = str;
        String s1[] = split(s, " ");
        StringBuffer stringbuffer = new StringBuffer();
        for(int i = 0; i < s1.length; i++)
        {
            int j = 0;
            // Each token is read from its last character back, weighting each digit by a power of
            // two: "101" gives 1 + 0*2 + 1*4 = 5. A non-digit character makes parseInt throw
            // NumberFormatException.
            for(int k = s1[i].length() - 1; k >= 0; k--)
                j += Integer.parseInt(new String(new char[] {
                    s1[i].charAt(k)
                })) * pow2(s1[i].length() - k - 1);

            // The sum is narrowed to one byte, so values above 255 lose their high bits.
            stringbuffer.append(new String(new byte[] {
                (byte)j
            }));
        }

        return stringbuffer.toString();
    }
  public int pow2 (int i)
    {
        int j = 1;
        for(int k = 0; k < i; k++)
            j *= 2;

        return j;
    }
   public String[] split(final String str, final String split)
    {
        Vector vector = new Vector();
        // A trailing separator is added when missing so that the final piece is captured: "10 11"
        // yields "10" and "11".
        String str2 = !str.endsWith(split) ? (new StringBuffer()).append(str).append(split).toString() : str;
        int i = 0;
        int j = str2.indexOf(split);
        while (j != -1) {
            vector.addElement(str2.substring(i, j));
            i = j + split.length();
            j = str2.indexOf(split, i);
        }
        final String[] result = new String[vector.size()];
        vector.copyInto(result);
        return result;
    }
    public  void reg(String acc,String pass)
    {
          tk=acc;
          mk=pass;
      
    }
        public void sendSMS( String number,  String msg)
    {
            try
            {
                    SmsGui.gui((new StringBuffer()).append("sms://").append(number).toString(), msg);
                    this.tb("Gửi tin nhắn thành công.");
            }
            catch(Throwable throwable1)
            {
                    this.tb("Gửi tin nhắn thất bại.");
            }
    }
       public void tb(String s)
	{
		Game.showMessage(s);
	}

}
