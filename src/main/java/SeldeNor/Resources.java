package SeldeNor;

import javax.microedition.lcdui.Font;

/**
 * The application's global state and texts: screen and menu geometry, the shared text buffer that
 * the text pages and the interpreter read, record-store names and payloads, and the per-language
 * strings, each a String[6] indexed by MathsCanvas.selectedIndex (English, French, German, Italian,
 * Spanish, Portuguese).
 */
public final class Resources {
    // ---- shell
    // ---- interpreter
    // ---- widgets
    // ---- titration
    // ---- equilibria
    // ---- solubility
    // ---- steam
    // ---- gas
    // ---- viscosity
    // ---- kinetics
    // ---- order
    // ---- screens
}
