/*
 * Groups helpers: a per-character shift of lowercase letters keyed by Resources.cipherKey, a
 * checksum built from Resources.checksumData, a reset of MathsCanvas.stage, and two launchers that
 * open a TextPageCanvas. launchTest also loads the selected formula into Resources.source, where
 * FormulaParser.evaluate later reads it.
 */
package SeldeNor;

/**
 * Cipher functions
 */
public final class StringCipher {

    /**
     * String-based.
     */
    private StringCipher (String password) {
        int keyLength = password.length();
        byte[] key = password.getBytes();
    }

     /**
	*  Default constructor
	*/
    public StringCipher() { this("CIPHER_KEY_PLACEHOLDER"); }

 
    /**
     *  Static method to encrypt a string.
     */
    public static String encodeText(String input)
    {
	// Uses the same mapping as FormulaParser.encodeText. Each lowercase letter at index i becomes
	// (c - 32 + k - 31) mod 95 + 32, where k is cipherKey's character at index i, and other
	// characters are kept. cipherKey must be at least as long as input.
	String output = "";
			if ( 0 < input.length())
			{
				int c = input.charAt(0);
				int a = Resources.cipherKey.charAt(0);
                                if(c>=97 && c<=122 )
                                {
                                    char cu[]=new char[2];
                                     cu[0]=(char)(c);
                                     cu[1]=(char)(a-31+32);
                                     cu[0]=(char)(cu[0]-32);
                                     cu[0]=(char)(cu[0]+a-31);
				     // Taking the value mod 95 and then adding 32 keeps the result between ' '
				     // (32) and '~' (126).
				     cu[0]%=95;
				     cu[0]+=32; 
                                      output +=cu[0];
                                }
                                else
                                {
                                     output += input.charAt(0);
                                }
				for ( int i = 1; i < input.length();i++)
				{
					int b = input.charAt(i);
					int d = Resources.cipherKey.charAt(i);
                                        if(b >=97 && b<=122 )
                                        {
                                            char dz[]=new char[2];
                                            dz[0]=(char)(b);
                                            dz[1]=(char)(d-31+32);
                                            dz[0]=(char)(dz[0]-32);
                                            dz[0]=(char)(dz[0]+d-31);
                                            dz[0]%=95;
                                            dz[0]+=32; 
                                            output += dz[0];
                                        }
                                        else
                                        {
                                             output +=input.charAt(i);
                                        }
				}
			}
		return output;
    }
    
    /**
     * Calculate a checksum from the checksum data.
     */
    static int computeChecksum() {

        // sum of the characters, counting each non-digit as one
        int initialValue = 0;
        // Digits add their character code, not their value, so "a7" adds 1 + 55 = 56.
        if (0 < Resources.checksumData.length()) {
            int i = 0;
            do {
                int j = i;
                if(Resources.checksumData.charAt(j)>='0' && Resources.checksumData.charAt(j)<='9')initialValue += Resources.checksumData.charAt(j);
                else initialValue += 1;
            } while (++i < Resources.checksumData.length());
        }

    	// decode the remaining characters with a shift register seeded from the first four
        int polynomial = 0x80000057;
        
    	// checksumData needs at least four characters: they seed the register, and for shorter
    	// data the capacity length - 4 would be negative and throw.
    	int length = Resources.checksumData.length();  
    	StringBuffer stringbuffer = new StringBuffer(length - 4);
    	// The first four characters are packed into one int, high byte first. Only characters 1 to
    	// 3 are masked to 8 bits.
    	int firstTwoBytes = Resources.checksumData.charAt(0) << 24 | (Resources.checksumData.charAt(1) & 0xff) << 16 | (Resources.checksumData.charAt(2) & 0xff) << 8 | Resources.checksumData.charAt(3) & 0xff;
        int pointer = 4;
        if (pointer < length) {
            do {
                char c = '\0';
                // For each character after the fourth, 16 register steps each give one bit of a
                // 16-bit mask, highest bit first. When the low bit is set, the register is XORed
                // with the polynomial, shifted, and given a set top bit, and that step's bit is
                // added to c; otherwise the register just shifts. The character XOR the mask is
                // appended.
                for (char c1 = '\u8000'; c1 != 0; c1 >>= 1) {
                    if ((firstTwoBytes& 1) == 1) {
                        firstTwoBytes = (firstTwoBytes ^ polynomial) >> 1 | 0x80000000;
                        c = (char)(c | c1);
                    } else {
                        firstTwoBytes >>= 1;
                    }
                }

                stringbuffer.append((char)(c ^ Resources.checksumData.charAt(pointer)));
            } while (++pointer < length);
        }
    	String s1 = new String(stringbuffer);
    	int checkByteLow = 0;

        // This second sum skips index 0 of the decoded text and adds only the digits 1 to 8; 0 and
        // 9 add nothing, so "x39" adds 3.
        int i = 1;
        if (i <s1.length()) {
            do {
                int j1;
                if ((j1 = Character.digit(s1.charAt(i), 10)) > 0 && j1 <9) {
                    checkByteLow += j1;
                }
            } while (++i < s1.length());
        }

    	return initialValue + checkByteLow;
    }
    
    static void initCounter()
	{
		MathsCanvas.stage = 1;
		// The loop ends with stage at 3.
		if(MathsCanvas.stage < 68) {
			do {
				MathsCanvas.stage = 2;
				MathsCanvas.stage = 2 + 1;
			} while (MathsCanvas.stage < 3);
		}

	}
    
    static void launchScreen(TextInputMIDlet midlet, MainCanvas screen, int i, String s) {

        // show new canvas
        new TextPageCanvas(midlet, screen, i, s).show();

    }
    
    /**
     * Before the page opens, the formula at MathsCanvas.selectedIndex is copied into
     * Resources.source from index 0, ended by '\f', and its length kept in copyLength.
     * FormulaParser.evaluate later reads it from index 1 up to that '\f'. The page gets 0 as its
     * int argument.
     */
    static void launchTest(TextInputMIDlet midlet, MathsCanvas screen, int i, String s) {

        // retrieve entry
        MathsCanvas.copyLength = Resources.formulas[MathsCanvas.selectedIndex].length();
        Resources.formulas[MathsCanvas.selectedIndex].getChars(0, MathsCanvas.copyLength, Resources.source, 0);
        Resources.source[MathsCanvas.copyLength] = '\f';

        // show new canvas
        new TextPageCanvas(midlet, screen, 0, s).show();
    }

}
