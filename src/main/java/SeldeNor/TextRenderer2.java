package SeldeNor;

import javax.microedition.lcdui.Graphics;

public final class TextRenderer2
{
	/**
	 * Copies one line from sourceChars at pos into lineBuffer. It stops at '\r', '\f', either
	 * break character, or just before '='. If the line starts with '=', the copy is empty. The
	 * copy is always ended with '\n'.
	 */
	public static void copyLine(Graphics g, int pos)
	{
		int length = 0;
		
		if  (Resources.sourceChars[pos] != '=')
		{
			while ((Resources.sourceChars[pos] != '\r') && (Resources.sourceChars[pos] != '\f') && 
					(Resources.sourceChars[pos] != MathsCanvas.breakChar0) && (Resources.sourceChars[pos] != MathsCanvas.breakChar1))
				{
					MathsCanvas.lineBuffer[length] = Resources.sourceChars[pos++];
				
					length += 1;
				
						if (Resources.sourceChars[pos] == '=') break;
				}
		}
			
		MathsCanvas.lineBuffer[length] = '\n';

		composeText();
	}

	/**
	 * Builds separator, line, separator, tailText and '\n' in outputBuffer.
	 */
	public static void composeText()
	{
		int length = 0;

		for (int n = 0; n <= "".length() - 1;)
		{
			MathsCanvas.outputBuffer[length] = "".charAt(n++);
			length += 1;
		}
				
		MathsCanvas.outputBuffer[length++] = MathsCanvas.separator.charAt(0);
		
			// An empty line, meaning '\n' first, copies nothing. Without this check the do-while
			// would always copy at least one character.
			if (MathsCanvas.lineBuffer[0] != '\n')
			{
				int n = 0;
			
				do
				{
		 			MathsCanvas.outputBuffer[length++] = MathsCanvas.lineBuffer[n++];
			
				} while (MathsCanvas.lineBuffer[n] != '\n');		
			}
		
				MathsCanvas.outputBuffer[length++] = MathsCanvas.separator.charAt(0);
				MathsCanvas.tailLength = MathsCanvas.tailText.length();
			int i = 0;

			if (i != MathsCanvas.tailLength)
			{
				do
				{
					MathsCanvas.outputBuffer[length++] = MathsCanvas.tailText.charAt(i);
		
				} while (++i != MathsCanvas.tailLength);		
			}
		
				MathsCanvas.outputBuffer[length++] = '\n';
				MathsCanvas.composed = new String(MathsCanvas.outputBuffer);
				MathsCanvas.composeReady = true;
	}
}
