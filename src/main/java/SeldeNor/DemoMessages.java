/*
 * Supplies demo-mode text and small drawing helpers. These are a demo notice in the language
 * chosen by MathsCanvas.selectedIndex, a light-blue banner fill, and a view reset that passes
 * straight to FunctionTable.resetMode.
 */
package SeldeNor;

import javax.microedition.lcdui.Graphics;

public final class DemoMessages {

	static {
		String[] messages = { 
			/* english  */ "In order to activate the full version, you have to buy a password.", 
			/* french   */ "Pour activer la version compl\u00e8te, vous devez acheter un mot de passe.",
			/* german   */ "Um die vollst\u00e4ndige Version zu aktivieren, sollen Sie ein Kennwort kaufen.",
			/* italian  */ "Per attivare la versione completa, dovete comperare una parola d'accesso.  ",
			/* spanish  */ "Para activar la versi\u00f3n completa, usted debe comprar una contrase\u00f1a.",
			/* portugal */ "Para ativar a vers\u00e3o completa, voc\u00ea deve comprar uma senha." 
		};
	}

	/**
	 * Paints from x to the right screen edge, starting one pixel above y and h+1 pixels tall, so a
	 * text row drawn at y sits inside the banner.
	 */
	public static void fillBanner(Graphics g, int h, int x, int y) {
		g.setColor(0xD3DCFF);
		g.fillRect(x, y - 1, Resources.screenWidth - x, h + 1);
	}

	public static String getDemoMessage() {
		String message = "";
		// Indexes 0 to 5 pick English, French, German, Italian, Spanish and Portuguese, and any
		// other index returns the empty string. Each text starts with a tab, separates lines with
		// carriage returns and ends with a form feed. These are the same start, line and end
		// markers used in the program and result buffers.
		switch (MathsCanvas.selectedIndex) {
		case 0:
			message = "\tSorry, demo mode! you have to buy a password. "
					+ "\rIn order to activate the full version, visit:"
					+ "\rwww.vendor.example\f";
			break;
		case 1:
			message = "\tD\u00e9sol\u00e9, mode d\u00e9mo! vous devez acheter un mot de passe."
					+ "\rPour activer la version compl\u00e8te, visiter:"
					+ "\rwww.vendor.example\f";
			break;
		case 2:
			message = "\tSchade, Demoweise! sollen Sie ein Kennwort kaufen."
					+ "\rUm die vollst\u00e4ndige Version zu aktivieren, zu besuchen:"
					+ "\rwww.vendor.example\f";
			break;
		case 3:
			message = "\tSpiacente, modo del demo! dovete comperare una parola d'accesso."
					+ "\rPer attivare la versione completa, per visitare:-"
					+ "\rwww.vendor.example\f";
			break;
		case 4:
			message = "\tModo lamentable, de demostraci\u00f3n! usted debe comprar una contrase\u00f1a."
					+ "\rPara activar la versi\u00f3n completa, visitar:"
					+ "\rwww.vendor.example\f";
			break;
		case 5:
			message = "\tModo arrependido, demo! voc\u00ea deve comprar uma senha."
					+ "\rPara ativar a vers\u00e3o completa, visitar:"
					+ "\rwww.vendor.example\f";
			break;
		default:
			break;
		}
		return message;
	}

	static void resetViews() {
		FunctionTable.resetMode();
	}
}
