package SeldeNor;

import javax.microedition.lcdui.Graphics;

import unnamed.EditorScreen;

/**
 * Entry points for the checksum, the licence check and the evaluation start-up. All of them share
 * static state in Resources and MathsCanvas.
 */
public final class GameBootstrap {
	static boolean ready = false;

	
	/**
	 * Builds a one-line program in Resources.source and evaluates it in check mode. The
	 * numeric result, plus digit sums taken from Resources.serialCode, is returned as an int.
	 */
	static int computeChecksum(Graphics paramGraphics, MathsCanvas paramMathQuest)
	{
		String str1 = "";

		// Writing starts at index 3 because indices 0 to 2 hold the tab, 'x' and the assign
		// symbol.
		int i = 3;
		Resources.source[0] = '\t';
		Resources.source[1] = 'x';
		Resources.source[2] = Resources.assignChar;	
	
		// The text of checkNumber, then checkSuffix, follows the prefix. For example, a
		// checkNumber of 42 writes '4' and '2' to indices 3 and 4.
		for ( int j = 0 ; j < Integer.toString(Resources.checkNumber).length(); j++,i++ )
			Resources.source[i] = Integer.toString(Resources.checkNumber).charAt(j);

		for ( int j = 0 ; j < Resources.checkSuffix.length(); j++,i++ )
			Resources.source[i] = Resources.checkSuffix.charAt(j);

		// Terminator
		Resources.source[i] = Resources.endChar;

		// Parse, Evaluate and Draw Equation
		MathsCanvas.errorPending = false;
		// Both buffers are replaced on every call. Index 0 and 1 hold the tab and form-feed
		// markers, so later content starts at index 2.
		MathsCanvas.resultLines = new char[200];
		MathsCanvas.resultLines[0] = '\t';
		MathsCanvas.resultLines[1] = '\f';

		MathsCanvas.graphLines = new char[200];	
		MathsCanvas.graphLines[0] = '\t';
		MathsCanvas.graphLines[1] = '\f';

		// Start at token index 1
		MathsCanvas.firstLine = 1;
		// loading (run mode) stays true only for this single runFrom call and is cleared straight
		// after it.
		MathsCanvas.loading = true;
		MathsCanvas.currentLine = MathsCanvas.firstLine;

		new AppFlags(paramMathQuest).runFrom(paramGraphics, MathsCanvas.font, MathsCanvas.firstLine);

		MathsCanvas.loading = false;

		// resultChars is read after parseInput. The result text starts at index 2 and runs up to
		// endSymbol.
		MathsCanvas.parseInput();

		
		// Extract result from evaluation
		if ( MathsCanvas.resultChars[2] != Resources.endChar )
		{
			for ( int j = 2 ; MathsCanvas.resultChars[j] != Resources.endChar ; j++ )
					str1 += MathsCanvas.resultChars[j];
		}

		// If resultChars[2] is already endSymbol, str1 stays empty and Double.parseDouble throws
		// NumberFormatException.
		double d1;

		// ready is set before parsing, so it is true even if the parse then throws.
		GameBootstrap.ready = true;
		d1 = Double.parseDouble(str1);

		// The fractional part is dropped by the cast. For example, 12.9 becomes 12.
		int j = (int)d1;

		// Copies serialCode into serialChars. serialChars must be at least as long as serialCode, and
		// serialCode needs at least 7 characters for the loop below.
		Resources.serialCode.getChars(0, Resources.serialCode.length(), Resources.serialChars, 0);

		// Test on first 7 characters
		for (int index = 0; index < 7; index++)
			j += ( Resources.serialChars[index] >= '0' && Resources.serialChars[index] <= '9' ) ? Resources.serialChars[index] : 1;

		// Adds the sum from sumDigitsOf. That method needs serialCode to have at least 4
		// characters.
		j += sumDigitsOf(Resources.serialCode);

		return j;
	}
	

	/**
	 * Returns true only when all four comparisons differ. If any single one of them matches, the
	 * result is false. Each parse throws NumberFormatException on non-numeric text.
	 */
	public static boolean isLicenseInvalid(int paramInt, EditorScreen paramEditor)
	{
		return (
			!Resources.registeredProfile.equals(ProfileStorage.loadProfile()) &&
			!Resources.platformName.equals(System.getProperty("microedition.platform")) &&
			((int)Double.parseDouble(Resources.expiryValue) != Integer.parseInt(Resources.expiryCheck)) &&
			(Double.parseDouble(paramEditor.getLineText(paramInt)) != Double.parseDouble(Resources.unlockValue))
		);
	}

	/**
	 * The first 4 characters seed a 32-bit register. Each later character is XORed with 16 bits
	 * taken from the register's low bit, one bit per shift, most significant first. The method
	 * returns the sum of the digits 1 to 8 found at positions 1 onwards of the result. The digits
	 * 0 and 9 and any non-digits are skipped. Throws if the string has fewer than 4 characters.
	 */
	private static int sumDigitsOf(String paramString)
	{
		int num41 	= 0;
		int num3 	= paramString.length();
		int num1 	= 4;
		StringBuffer localStringBuffer = new StringBuffer(num3 - num1);
		// Character 0 is not masked, so bits above 0xFF in it survive the shift by 24 only within
		// the int's width.
		int num2 	= paramString.charAt(0) << 24 | (paramString.charAt(1) & 0xFF) << 16 | (paramString.charAt(2) & 0xFF) << 8 | paramString.charAt(3) & 0xFF;

		while (num1 < paramString.length())
		{
			int num4 = 0;
			int num5 = 32768;

			for (int num6 = 0; num6 < 16; num6++)
			{
				if ((num2 & 0x1) == 1)
				{
					// Within this branch the low bit is 1. Bit 31 is forced on after the
					// arithmetic shift.
					num2 ^= -2147483561;
					num2 >>= 1;
					num2 |= -2147483648;

					num4 |= num5;
				}
				else
				{
					num2 >>= 1;
				}

				num5 >>= 1;
			}

			localStringBuffer.append((char) (paramString.charAt(num1) ^ num4));

			num1++;
		}

		String str = new String(localStringBuffer);

		// Position 0 of the decoded string never counts towards the sum.
		if (1 < str.length())
		{
			for (int i = 1; i < str.length(); i++)
			{
				int num7 = Character.digit(str.charAt(i), 10);

				if ((num7 > 0) && (num7 < 9))
				{
					num41 += num7;
				}
			}

		}

		return num41;
	}

	/**
	 * Prepares the evaluation buffers, runs the first evaluation step, and starts the worker
	 * thread unless a parse error occurs. Always returns false.
	 */
	static boolean startGame(Graphics paramGraphics, MathsCanvas paramMathQuest, MainCanvas paramGameCanvas) {
		new StringCipher();
		String strStart = "";

		MathsCanvas.loadStarted = true;

		int i = 3;

		// labelBuf must hold at least serialCode.length() characters.
		Resources.serialCode.getChars(0, Resources.serialCode.length(), MathsCanvas.labelBuf, 0);

		MathsCanvas.numberText = StringCipher.encodeText(Resources.serialCode);

		FunctionTable.resetMode();

		// computeChecksum rewrites source and the display buffers, so the buffers are rebuilt
		// below after this call.
		MathsCanvas.numberText = String.valueOf(TextMeasure.measureWidth(MathsCanvas.numberText) * computeChecksum(paramGraphics, paramMathQuest));
		// The value written into the expression is the measured width of the product text plus
		// StringCipher's checksum.
		int intTimeout = TextMeasure.measureWidth(MathsCanvas.numberText) + StringCipher.computeChecksum();

		strStart = String.valueOf(intTimeout );
		MathsCanvas.numberText = strStart;

		Resources.source[0] = '\t';
		Resources.source[1] = 'x';
		Resources.source[2] = Resources.assignChar;	
	
		for ( int j = 0 ; j < strStart.length(); j++,i++ )
			Resources.source[i] = strStart.charAt(j);

		for ( int j = 0 ; j < Resources.tokenSuffix.length(); j++,i++ )
			Resources.source[i] = Resources.tokenSuffix.charAt(j);

		// Terminator
		Resources.source[i] = Resources.endChar;

		runSource(paramGraphics, paramMathQuest, paramGameCanvas);
		return false;
	}

	/**
	 * Runs the program in Resources.source (startGame's, or the one typed in MainCanvas): resets
	 * the output buffers, runs the first statement and starts the worker thread unless a parse
	 * error occurs.
	 */
	static void runSource(Graphics paramGraphics, MathsCanvas paramMathQuest, MainCanvas paramGameCanvas)
	{
		// These 4000-character buffers replace the 200-character ones left behind by
		// computeChecksum.
		MathsCanvas.resultLines = new char[4000];
		MathsCanvas.resultLines[0] = '\t';
		MathsCanvas.resultLines[1] = '\f';

		MathsCanvas.graphLines = new char[4000];	
		MathsCanvas.graphLines[0] = '\t';
		MathsCanvas.graphLines[1] = '\f';

		MathsCanvas.tableLines = new char[4000];	
		MathsCanvas.tableLines[0] = '\t';
		MathsCanvas.tableLines[1] = '\f';

		MathsCanvas.stepLines = new char[4000];	
		MathsCanvas.stepLines[0] = '\t';
		MathsCanvas.stepLines[1] = '\f';

		MathsCanvas.workLines = new char[4000];	
		MathsCanvas.workLines[0] = '\t';
		MathsCanvas.workLines[1] = '\f';

		// In step mode, editMode and resultShown keep their previous values.
		if ( MathsCanvas.mathsLoaded == false )
		{
			MathsCanvas.loadRequested = false;
			MathsCanvas.evaluating = true;
		}

		MathsCanvas.loadDone = false;
		MathsCanvas.finished = false;
		MathsCanvas.stopRequested = false;
		MathsCanvas.loading = true;
		MathsCanvas.errorPending = false;
		MathsCanvas.flags = 0x00;
		MathsCanvas.resultSlots = new int[20];

		// Start at token index 1
		MathsCanvas.firstLine = 1;
		MathsCanvas.currentLine = 1;

		AppFlags gameCanvasFlags = new AppFlags(paramMathQuest);

		gameCanvasFlags.runFrom(paramGraphics, MathsCanvas.font, MathsCanvas.firstLine);

		// On a parse error no thread starts and the run is marked done. Otherwise evaluation
		// resumes from the current token.
		if ( MathsCanvas.errorPending == true )
		{
			MathsCanvas.loadDone = true;
			MathsCanvas.loading = false;
		}
		else
		{
			MathsCanvas.baseY = MathsCanvas.firstLine;
			MathsCanvas.scanPos = MathsCanvas.baseY;

			MathsCanvas.thread = new Thread(paramGameCanvas);
			MathsCanvas.thread.start();
		}
	}

	/**
	 * Runs one step of the evaluation. '\r' separates statements and '\f' ends the buffer. An end
	 * reached or a cancel stops the run. A cancel leaves done false and clears the thread.
	 */
	static void advanceScreen(Graphics paramGraphics, MathsCanvas paramMathQuest)
	{
		if ( (MathsCanvas.finished == true) || (MathsCanvas.stopRequested == true) ) {
			MathsCanvas.loading = false;

			if (MathsCanvas.stopRequested) {
				MathsCanvas.loadDone = false;
				MathsCanvas.thread = null;
			} else
				MathsCanvas.loadDone = true;
		} else if ( MathsCanvas.resume == false )
    	{
    		// Skips ahead to the next '\r', stopping early at '\f'. If neither is present, this
    		// reads past the end of the buffer and throws.
    		if ( Resources.source[MathsCanvas.scanPos] != '\f' )
    		{
    			while ( Resources.source[MathsCanvas.scanPos] != '\r' )
    			{
    				MathsCanvas.scanPos++;

    				if ( Resources.source[MathsCanvas.scanPos] == '\f' )
    					break;
    			}
    		}

    		MathsCanvas gameCanvas = paramMathQuest;

    		if ( Resources.source[MathsCanvas.scanPos] == '\r' )
    		{
    			MathsCanvas.scanPos++;

    			new AppFlags(gameCanvas).runStatement(paramGraphics, MathsCanvas.font);
    		}
    		else
    		{
    			MathsCanvas.finished = true;
    			MathsCanvas.loading = false;
    			MathsCanvas.loadDone = true;
    		}
    	}
        	else
        	{
        		// A pending resume continues the current statement without moving readPos.
        		MathsCanvas.resume = false;

        		AppFlags gameCanvasFlags = new AppFlags(paramMathQuest);

        		gameCanvasFlags.runStatement(paramGraphics, MathsCanvas.font);
        	}

		// A cancel raised during runStatement is handled here too, after the step.
		if ( MathsCanvas.stopRequested == true ) {
			MathsCanvas.loading = false;
			MathsCanvas.thread = null;
			MathsCanvas.loadDone = false;
		}
	}

}
