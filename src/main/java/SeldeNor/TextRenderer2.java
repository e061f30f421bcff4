package SeldeNor;

import javax.microedition.lcdui.Graphics;

public final class TextRenderer2
{
	/**
	 * Copies one line from source at pos into rowBuf. It stops at '\r', '\f', either
	 * break character, or just before '='. If the line starts with '=', the copy is empty. The
	 * copy is always ended with '\n'.
	 */
	public static void copyLine(Graphics g, int pos)
	{
		int length = 0;
		
		if  (Resources.source[pos] != '=')
		{
			while ((Resources.source[pos] != '\r') && (Resources.source[pos] != '\f') && 
					(Resources.source[pos] != MathsCanvas.separatorChar) && (Resources.source[pos] != MathsCanvas.quoteChar))
				{
					MathsCanvas.rowBuf[length] = Resources.source[pos++];
				
					length += 1;
				
						if (Resources.source[pos] == '=') break;
				}
		}
			
		MathsCanvas.rowBuf[length] = '\n';

		composeText();
	}

	/**
	 * Builds the error message: quote, line, quote, errorText and '\n' in messageBuf.
	 */
	public static void composeText()
	{
		int length = 0;

		for (int n = 0; n <= "".length() - 1;)
		{
			MathsCanvas.messageBuf[length] = "".charAt(n++);
			length += 1;
		}
				
		MathsCanvas.messageBuf[length++] = MathsCanvas.quoteText.charAt(0);
		
			// An empty line, meaning '\n' first, copies nothing. Without this check the do-while
			// would always copy at least one character.
			if (MathsCanvas.rowBuf[0] != '\n')
			{
				int n = 0;
			
				do
				{
		 			MathsCanvas.messageBuf[length++] = MathsCanvas.rowBuf[n++];
			
				} while (MathsCanvas.rowBuf[n] != '\n');		
			}
		
				MathsCanvas.messageBuf[length++] = MathsCanvas.quoteText.charAt(0);
				int tailLength = MathsCanvas.errorText.length();
			int i = 0;

			if (i != tailLength)
			{
				do
				{
					MathsCanvas.messageBuf[length++] = MathsCanvas.errorText.charAt(i);
		
				} while (++i != tailLength);		
			}
		
				MathsCanvas.messageBuf[length++] = '\n';
				MathsCanvas.message = new String(MathsCanvas.messageBuf);
				MathsCanvas.errorPending = true;
	}
}
