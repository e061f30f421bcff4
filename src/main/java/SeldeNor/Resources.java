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
    /** The shared text: '\t' start, '\r' line end, '\f' end; shown by TextPageCanvas, run by AppFlags. */
    public static char[] source = new char[4000];
    /** A copy of source, restored after the interpreter has overwritten it. */
    public static char[] backupBuffer = new char[4000];
    /** The touch keypad is on (configuration "with touchscreen"). */
    public static boolean keypadOn;
    public static int screenWidth;
    public static int screenHeight;
    /** Profile value of a registered install (never written by a fresh install). */
    public static String registeredProfile = "registered";
    /** Profile value written into an empty profile store: demo mode. */
    public static String demoProfile = "demo";
    /** Platform stored at registration; the initial value matches no phone. */
    public static String platformName = "none";
    /** Stored computed code and typed code; they match only after a registration. */
    public static String expiryValue = "0.0";
    public static String expiryCheck = "1";
    /**
     * The default text font is small and plain. keypadFont below is the same size in bold.
     */
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Font keypadFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    // Start-menu grid and edit line (MathsCanvas, MenuScroller, MenuState2).
    public static int headerY;
    public static int footerY;
    public static int gridTop;
    public static int gridLeft;
    public static int cellWidth;
    public static int cellHeight;
    public static int areaHeight;
    /** Slot 0..5 of the selected cell among the visible grid cells. */
    public static int selectedSlot;
    public static boolean itemTapped;
    public static int leftMargin;
    public static int lineRight;
    /** Caret of the edit line (y of the activation input). */
    public static int cursorX;
    public static int cursorY;
    public static int caretIndex;
    public static int scrollLine;
    /**
     * lineOffsets[0] is the x of the edit line's first character. BaseCanvas.handleKey moves it
     * left by scrollStep when the line scrolls.
     */
    public static int[] lineOffsets = new int[199];
    /**
     * 15790080 is 0xF0F000 as an RGB colour.
     */
    public static int editBackground = 15790080;
    /**
     * This is the same size as source and backupBuffer.
     */
    public static char[] shiftBuffer = new char[4000];
    public static int touchX;
    public static int touchY;
    // Touch keypad (MathsCanvas.drawKeyboard, KeyRenderer).
    public static int keypadTop;
    public static int keypadY;
    public static int keypadBottom;
    public static int keypadLeft;
    /**
     * MainCanvas.start reserves four of these paddings when it places keypadTop.
     */
    public static int keypadPadding = 3;
    public static int keyRows;
    public static int keyColumns;
    public static int keyWidth;
    public static int keyHeight;
    public static int selectedKey;
    public static int highlightedKey;
    public static int keyColumn;
    public static int keyRow;
    public static boolean keyHighlighted;
    /** Keys 2, 6, 7, 8 move the caret, 4 deletes, 9 submits; the others type their first char. */
    public static char[][] keyLabels = {"1".toCharArray(), "2".toCharArray(), "Up".toCharArray(), "3".toCharArray(),
        "Del".toCharArray(), "4".toCharArray(), "Left".toCharArray(), "Down".toCharArray(), "Right".toCharArray(),
        "Enter".toCharArray(), "5".toCharArray(), "6".toCharArray(), "7".toCharArray(), "8".toCharArray(),
        "9".toCharArray(), "0".toCharArray(), ".".toCharArray(), "-".toCharArray(), "+".toCharArray(), "/".toCharArray()};
    public static String keyLabel = "";
    public static String enterLabel = "Enter";
    public static boolean[] keyFlags = {true};
    /** Always the opposite of keypadOn, as the configuration menu sets the pair. */
    public static boolean keypadOff = !keypadOn;
    public static boolean keypadDrawn;
    /** What the digit keys 0..9 type. */
    public static String[] digitKeys = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
    // Popup menus (MenuView): menu 4 or 5 is Options, 7 Language, 8 Configuration.
    public static int menuId;
    public static int visibleCount;
    /**
     * There is one entry per popup menu id, 0 to 9.
     */
    public static int[] itemCounts = new int[10];
    public static int menuTop;
    public static int menuX;
    /** y of the highlighted popup row. */
    public static int menuY;
    public static int padding;
    public static int firstVisible;
    public static int selectedItem;
    public static int itemWidth;
    // Mode flags of the shell screen; the interpreter screen sets the others.
    public static boolean menuOpen;
    public static boolean activationShown;
    public static boolean tableShown;
    public static boolean graphShown;
    public static boolean labelMode;
    public static boolean traceMode;
    public static boolean solveMode;
    public static boolean stepMode;
    public static boolean rootMode;
    public static boolean editPending;
    public static boolean exitRequested;
    public static boolean inputActive;
    public static boolean editActive;
    public static boolean resultActive;
    public static boolean resultDetail;
    public static boolean busy;
    public static boolean suppressDraw;
    // Licence state: the device serial and the registration test of the menus.
    public static String serialCode = "";
    public static char[] serialChars = new char[50];
    public static double answerOffset;
    /** The stored computed code, which a licensed start re-verifies (FunctionTable.matchesTarget). */
    public static String savedAnswer = "0";
    public static String loadMarker;
    public static String startMarker;
    public static String resultMarker;
    public static String successMarker;
    public static int serialChecksum;
    // Record stores: names, payloads and the values the hidden store checks expect.
    public static String profileStoreName = "profile";
    public static String languageStoreName = "language";
    public static String touchStoreName = "touch";
    public static String settingsStoreName = "settings";
    public static String gameStoreName = "game";
    public static String nameStoreName = "name";
    /** Touch setting "yes" or "no"; anything else asks on the next start. */
    public static String formulaText = "";
    /** Second string of the touch store: written as answerText, read as secondaryText. */
    public static String answerText = "1";
    public static String secondaryText = "1";
    public static String playerName = "";
    public static String defaultName = "user";
    public static String enteredName = "user";
    public static String storedName = "user";
    public static String defaultRecordTag = "1";
    public static String currentRecordTag = "1";
    public static String storedRecordTag = "";
    /**
     * This is the standard MIDP system property naming the phone.
     */
    public static String systemPropertyKey = "microedition.platform";
    public static String storedSystemProperty = "";
    /** [0] is stored in demo mode, [1] once registered (GameStore.saveSettings). */
    public static String[] settingOptions = {"0", "1"};
    public static String firstSetting = "1";
    public static String secondSetting = "1";
    public static String thirdSetting = "1";
    public static String fourthSetting = "1";
    public static String storedFirstSetting = "1";
    public static String storedSecondSetting = "1";
    public static String storedThirdSetting = "1";
    public static String storedFourthSetting = "1";
    public static String settingOne = "0";
    public static String settingTwo = "0";
    public static String optionOne = "0";
    public static String optionTwo = "0";
    public static String loadedOne = "0";
    public static String loadedTwo = "0";
    // Hidden integrity checks of the shell; none trips on a genuine install.
    public static boolean checksumEnabled = false;
    public static String expectedChecksum = "0";
    public static boolean integrityError;
    public static boolean platformError;
    public static boolean storeEnabled = true;
    public static boolean menuReady;
    public static boolean pending;
    public static boolean halted;
    // Start-up language: the locale's first two letters pick index 1..5, anything else English.
    public static String localeProperty = "microedition.locale";
    public static String secondLanguage = "fr";
    public static String thirdLanguage = "de";
    public static String fourthLanguage = "it";
    public static String fifthLanguage = "es";
    public static String sixthLanguage = "pt";
    // Texts of the shell.
    public static String[] backLabel = {"Back", "Retour", "Zur\u00fcck", "Indietro", "Atr\u00e1s", "Voltar"};
    public static String[] selectLabel = {"Select", "Choisir", "W\u00e4hlen", "Scegli", "Elegir", "Escolher"};
    public static String[] optionsLabel = {"Options", "Options", "Optionen", "Opzioni", "Opciones", "Op\u00e7\u00f5es"};
    public static String[] exitLabel = {"Exit", "Quitter", "Beenden", "Esci", "Salir", "Sair"};
    public static String[] busyText = {"Please wait...", "Patientez...", "Bitte warten...", "Attendere...", "Espere...", "Aguarde..."};
    public static String[] invalidText = {"Invalid formula", "Formule invalide", "Ung\u00fcltige Formel", "Formula non valida", "F\u00f3rmula no v\u00e1lida", "F\u00f3rmula inv\u00e1lida"};
    public static String[] activationTitle = {"Activation", "Activation", "Aktivierung", "Attivazione", "Activaci\u00f3n", "Ativa\u00e7\u00e3o"};
    public static String[] activationPrompt = {"Serial number:", "Num\u00e9ro de s\u00e9rie :", "Seriennummer:", "Numero di serie:", "N\u00famero de serie:", "N\u00famero de s\u00e9rie:"};
    public static String[] activationCodeLabel = {"Activation code:", "Code d'activation :", "Aktivierungscode:", "Codice di attivazione:", "C\u00f3digo de activaci\u00f3n:", "C\u00f3digo de ativa\u00e7\u00e3o:"};
    public static String[] activatedText = {"Full version activated", "Version compl\u00e8te activ\u00e9e", "Vollversion aktiviert", "Versione completa attivata", "Versi\u00f3n completa activada", "Vers\u00e3o completa ativada"};
    // Start-menu titles of the twelve tools (Solubility: solubilityLabels).
    public static String[][] basicTitles = {{"Basic", "Calculator"}, {"Base", "Calculatrice"}, {"Basis", "Rechner"},
        {"Base", "Calcolatrice"}, {"B\u00e1sica", "Calculadora"}, {"B\u00e1sica", "Calculadora"}};
    public static String[][] scientificTitles = {{"Sci. calculator"}, {"Calc. scientifique"}, {"Wiss. Rechner"},
        {"Calc. scientifica"}, {"Calc. cient\u00edfica"}, {"Calc. cient\u00edfica"}};
    public static String[] titrationTitle = {"Titration", "Titrage", "Titration", "Titolazione", "Valoraci\u00f3n", "Titula\u00e7\u00e3o"};
    public static String[] panelTitle = {"Formula", "Formule", "Formel", "Formula", "F\u00f3rmula", "F\u00f3rmula"};
    public static String[] equationTitle = {"Equilibria", "\u00c9quilibres", "Gleichgewichte", "Equilibri", "Equilibrios", "Equil\u00edbrios"};
    public static String[] displayTitle = {"Distillation", "Distillation", "Destillation", "Distillazione", "Destilaci\u00f3n", "Destila\u00e7\u00e3o"};
    public static String[] steamTitle = {"Steam", "Vapeur", "Dampf", "Vapore", "Vapor", "Vapor"};
    public static String[] gasTitle = {"Gas", "Gaz", "Gas", "Gas", "Gas", "G\u00e1s"};
    public static String[] simTitle = {"Kinetics", "Cin\u00e9tique", "Kinetik", "Cinetica", "Cin\u00e9tica", "Cin\u00e9tica"};
    public static String[] computingTitle = {"Order", "Ordre", "Ordnung", "Ordine", "Orden", "Ordem"};
    public static String[] flowTitle = {"Viscosity", "Viscosit\u00e9", "Viskosit\u00e4t", "Viscosit\u00e0", "Viscosidad", "Viscosidade"};
    /** The help page of the start menu ('\t' start, '\r' line ends; StringCipher.launchTest adds '\f'). */
    public static String[] formulas = {
        "\tChemistry toolkit\r\rStart menu:\rUp/Down: one row\rLeft/Right: one item\rSelect key or tap: open a tool\rOptions: activation, language,\rhelp and configuration\rExit: end the program\r\rIn a tool, enter the values\rand pick a row of its menu.\rThe last row returns here.\r\rDemo mode: the tools compute\rtheir built-in examples only.\rFor your own values, buy an\ractivation code for the serial\rnumber shown under Activate.\r",
        "\tBo\u00eete \u00e0 outils de chimie\r\rMenu principal :\rHaut/Bas : une ligne\rGauche/Droite : un \u00e9l\u00e9ment\rS\u00e9lection ou toucher : ouvrir\run outil\rOptions : activation, langue,\raide et configuration\rQuitter : fermer le programme\r\rDans un outil, entrez les valeurs\ret choisissez une ligne du menu.\rLa derni\u00e8re ligne revient ici.\r\rMode d\u00e9mo : les outils ne\rcalculent que leurs exemples.\rPour vos propres valeurs, achetez\run code d'activation pour le\rnum\u00e9ro de s\u00e9rie affich\u00e9 sous\rActiver.\r",
        "\tChemie-Werkzeugkasten\r\rHauptmen\u00fc:\rAuf/Ab: eine Zeile\rLinks/Rechts: ein Eintrag\rAuswahltaste oder Tippen:\rWerkzeug \u00f6ffnen\rOptionen: Aktivierung, Sprache,\rHilfe und Konfiguration\rBeenden: Programm schlie\u00dfen\r\rIm Werkzeug die Werte eingeben\rund eine Zeile des Men\u00fcs w\u00e4hlen.\rDie letzte Zeile f\u00fchrt hierher.\r\rDemomodus: die Werkzeuge rechnen\rnur ihre Beispiele. F\u00fcr eigene\rWerte einen Aktivierungscode f\u00fcr\rdie Seriennummer unter\rAktivieren kaufen.\r",
        "\tStrumenti di chimica\r\rMenu principale:\rSu/Gi\u00f9: una riga\rSinistra/Destra: una voce\rSelezione o tocco: apre\runo strumento\rOpzioni: attivazione, lingua,\raiuto e configurazione\rEsci: chiude il programma\r\rIn uno strumento, inserire i\rvalori e scegliere una riga\rdel menu. L'ultima riga\rtorna qui.\r\rModo demo: gli strumenti\rcalcolano solo i loro esempi.\rPer valori propri, acquistare un\rcodice di attivazione per il\rnumero di serie in Attiva.\r",
        "\tHerramientas de qu\u00edmica\r\rMen\u00fa principal:\rArriba/Abajo: una fila\rIzquierda/Derecha: un elemento\rSelecci\u00f3n o toque: abre una\rherramienta\rOpciones: activaci\u00f3n, idioma,\rayuda y configuraci\u00f3n\rSalir: cierra el programa\r\rEn una herramienta, introduzca\rlos valores y elija una fila\rdel men\u00fa. La \u00faltima fila\rvuelve aqu\u00ed.\r\rModo demo: las herramientas solo\rcalculan sus ejemplos. Para sus\rpropios valores, compre un c\u00f3digo\rde activaci\u00f3n para el n\u00famero de\rserie que muestra Activar.\r",
        "\tFerramentas de qu\u00edmica\r\rMenu principal:\rCima/Baixo: uma linha\rEsquerda/Direita: um item\rSele\u00e7\u00e3o ou toque: abre uma\rferramenta\rOp\u00e7\u00f5es: ativa\u00e7\u00e3o, l\u00edngua,\rajuda e configura\u00e7\u00e3o\rSair: fecha o programa\r\rNuma ferramenta, introduza os\rvalores e escolha uma linha\rdo menu. A \u00faltima linha\rvolta aqui.\r\rModo demo: as ferramentas s\u00f3\rcalculam os seus exemplos. Para\routros valores, compre um c\u00f3digo\rde ativa\u00e7\u00e3o para o n\u00famero de\rs\u00e9rie mostrado em Ativar.\r"
    };
    // ---- interpreter
    // Licence computation (MathsCanvas.startLoading, GameBootstrap, TextPageCanvas.computeCode).
    // The project's own constants: key for StringCipher.encodeText (at least as long as the serial),
    // data for StringCipher.computeChecksum, weights for TextMeasure.measureWidth.
    public static String cipherKey = "q7Rk2mZp9xLw4bTn";
    public static String checksumData = "Hc3Lq8Vz1Nd5Wp7K";
    public static char[] specialChars = "5a9Qe2Wm7Kx0Rb4Tn1Yp8Zc3Hd6Jf".toCharArray();
    /** Characters of the device serial (MathsCanvas.generateCode). */
    public static char[] codeAlphabet = "abcdefghijkmnpqrstuvwxyz23456789".toCharArray();
    /**
     * The programs the interpreter runs: "\tx" assignChar number suffix endChar. The answer is the
     * value that "x:=" writes on the first line, which TextPageCanvas.computeCode runs alone.
     */
    public static char assignChar = '=';
    /**
     * MainCanvas.errorMessage cuts interpreter messages at this character.
     */
    public static char endChar = '\n';
    public static int checkNumber = 7349;
    /**
     * The suffixes end with the form feed so a program built from them closes the buffer.
     */
    public static String checkSuffix = "*3+11;x:=\f";
    public static String tokenSuffix = "*29+4271;x:=\f";
    /** FormulaParser program run at start-up on the record answerPrefix + number. */
    public static String initialTokens = "\tk*3/8+517";
    public static String answerPrefix = "k=";
    // Interpreter buffers and texts (AppFlags, FormulaParser, FunctionTable and the nodes).
    public static char[] exprBuf = new char[500];
    public static char[] tempBuf = new char[4000];
    /**
     * varNames is indexed by digit, 0 to 9.
     */
    public static char[] varNames = "0123456789".toCharArray();
    /** Angles in degrees (the R/D key) rather than radians. */
    public static boolean degreeMode = false;
    /**
     * MainCanvas.calculate also shows this text when the expression is empty.
     */
    public static String[] tokenNames = {"undefined name", "nom non défini", "Name nicht definiert", "nome non definito", "nombre no definido", "nome não definido"};
    public static String[] mathErrors = {"Math error", "Erreur mathématique", "Mathematischer Fehler", "Errore matematico", "Error matemático", "Erro matemático"};
    public static String[] functionErrors = {"Unknown function", "Fonction inconnue", "Unbekannte Funktion", "Funzione sconosciuta", "Función desconocida", "Função desconhecida"};
    public static String[] errorMessages = {"Invalid argument", "Argument invalide", "Ungültiges Argument", "Argomento non valido", "Argumento no válido", "Argumento inválido"};
    public static String[] unexpectedTokenMsg = {"Unexpected '", "Inattendu '", "Unerwartet '", "Inatteso '", "Inesperado '", "Inesperado '"};
    public static String[] commaNotAllowedMsg = {"Comma not allowed", "Virgule interdite", "Komma nicht erlaubt", "Virgola non ammessa", "Coma no permitida", "Vírgula não permitida"};
    public static String[] expectedColonMsg = {"':' expected", "':' attendu", "':' erwartet", "':' atteso", "Se esperaba ':'", "':' esperado"};
    public static String[] invalidAssignTargetMsg = {"Parameter must be a name", "Le paramètre doit être un nom", "Parameter muss ein Name sein", "Il parametro deve essere un nome", "El parámetro debe ser un nombre", "O parâmetro deve ser um nome"};
    public static String[] invalidAssignMsg = {"Invalid assignment", "Affectation invalide", "Ungültige Zuweisung", "Assegnazione non valida", "Asignación no válida", "Atribuição inválida"};
    public static String[] expectedCloseParenMsg = {"')' expected", "')' attendu", "')' erwartet", "')' atteso", "Se esperaba ')'", "')' esperado"};
    public static String[] expectedCloseBracketMsg = {"']' expected", "']' attendu", "']' erwartet", "']' atteso", "Se esperaba ']'", "']' esperado"};
    public static String[] expectedCloseBraceMsg = {"'}' expected", "'}' attendu", "'}' erwartet", "'}' atteso", "Se esperaba '}'", "'}' esperado"};
    public static String[] expectedBarMsg = {"'|' expected", "'|' attendu", "'|' erwartet", "'|' atteso", "Se esperaba '|'", "'|' esperado"};
    public static String[] unexpectedEndMsg = {"Unexpected end", "Fin inattendue", "Unerwartetes Ende", "Fine inattesa", "Final inesperado", "Fim inesperado"};
    public static String[] functionNames = {"' is not a function", "' n'est pas une fonction", "' ist keine Funktion", "' non è una funzione", "' no es una función", "' não é uma função"};
    public static String functionPrefix = " '";
    /**
     * NameNode wraps the name as undefinedPrefix + name + undefinedSuffix: "Undefined name 'x'".
     */
    public static String undefinedPrefix = "Undefined name '";
    public static String undefinedSuffix = "'";
    public static String notFunctionSuffix = "' is not a function";
    public static String unknownPrefix = "'";
    /** Steam's example input (lines 1 and 2) for FunctionTable.checkFirst/checkSecond. */
    public static String firstLimit = "100";
    public static String secondLimit = "120";
    // Hidden integrity checks: their switches stay false on a genuine install.
    public static boolean corruptResults = false;
    public static boolean divideMode = false;
    public static boolean useLegacyMath = false;
    public static boolean stopParsing = false;
    public static boolean platformChanged = false;
    public static double scaleFactor = 1.0;
    public static double factorialFallback = 1.0;
    public static String markerText = "\t";
    public static char separator = '=';
    public static String rewriteSuffix = "";
    // Soft keys of the interpreter screen (MainCanvas): Calculate (item 0), Run (item 1), Stop.
    public static String[] calculateLabel = {"Calculate", "Calculer", "Berechnen", "Calcola", "Calcular", "Calcular"};
    public static String[] runLabel = {"Run", "Exécuter", "Ausführen", "Esegui", "Ejecutar", "Executar"};
    public static String[] stopLabel = {"Stop", "Arrêter", "Stopp", "Ferma", "Parar", "Parar"};
    /** Platform and profile read by FunctionTable.initSystemProps. */
    public static String platformProp;
    public static String platformInfo;
    // ---- widgets
    /** Typed by the '#' and '*' keys in the numeric forms (EditorScreen, CalculatorCanvas). */
    public static char hashChar = '-';
    public static char starChar = '.';
    /** Labels of the 4x5 button keypad; cells 2, 6, 7, 8 move the caret, 4 deletes, 9 is Enter. */
    public static String[] buttonLabels = {"e", "-", "Up", ".", "Del", "0", "Left", "Down", "Right", "Enter",
        "1", "2", "3", "4", "5", "6", "7", "8", "9", "()"};
    /** DOWN on the last line of a form moves the selection into the key grid. */
    public static boolean scrollEnabled = true;
    /** What the "R/D" key shows in degree and in radian mode. */
    public static String degreeLabel = "Deg";
    public static String radianLabel = "Rad";
    /** Multi-tap groups of the digit keys in the free-text editor; the first press types the digit. */
    public static String[] keyLetters = {"0", "1.,'+-*/()", "2abc", "3def", "4ghi", "5jkl", "6mno", "7pqrs", "8tuv", "9wxyz"};
    /** The 30 entries of the free-text editor's symbol picker (filled by the tool) and their font. */
    public static String[] symbols;
    public static Font symbolFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /** Tamper flag: a reloaded touch store differs from the text the app wrote; stays false on a genuine install. */
    public static boolean modified;
    // ---- titration
    /** The Titration example, pKa = pKb = 4.744 (acetic acid with ammonia): the pK lines that pass the demo check. */
    public static String unlockValue = "4.744";
    /** Plot the titration curve without its axis scaling; never set. */
    public static boolean xIntegerMode;
    public static boolean yIntegerMode;
    /** Makes Validator.validate return at once; never set. */
    public static boolean disabled;
    // ---- equilibria
    /** The Equilibria example, pre-filled in the editor: the only input that passes the demo check. */
    public static String defaultText = "CH4+O2=CO2+H2O";
    /** Caption of the one input line of the periodic-table editor (Equilibria, Formula). */
    public static String[] titleLabels = {"Input: ", "Entr\u00e9e: ", "Eingabe: ", "Input: ", "Entrada: ", "Entrada: "};
    /** Shown when Balance or Calculate finds the input line empty. */
    public static String[] messages = {"Input is empty", "Entr\u00e9e vide", "Eingabe ist leer", "Input vuoto", "Entrada vac\u00eda", "Entrada vazia"};
    /** The Help menu row and the title of its page. */
    public static String[] menuItems = {"Help", "Aide", "Hilfe", "Aiuto", "Ayuda", "Ajuda"};
    /** Headings of the Equilibria help page: "Example:1", "Input:". */
    public static String[] sectionTitles = {"Example", "Exemple", "Beispiel", "Esempio", "Ejemplo", "Exemplo"};
    public static String[] promptLabels = {"Input", "Entr\u00e9e", "Eingabe", "Input", "Entrada", "Entrada"};
    /** Store check of Equilibria (secondaryText against answerText): set on a tampered store; skipBalance is never set. */
    public static boolean skipStore;
    public static boolean skipBalance;
    /** Stops FractionMatrixSolver and the titration curve early; never set. */
    public static boolean cancelled;
    // ---- solubility
    public static String[] compoundLabels = {"Compound: ", "Compos\u00e9 : ", "Verbindung: ", "Composto: ", "Compuesto: ", "Composto: "};
    public static String[] solubilityLabels = {"Solubility", "Solubilit\u00e9", "L\u00f6slichkeit", "Solubilit\u00e0", "Solubilidad", "Solubilidade"};
    public static String[] formulaLabels = {"Formula", "Formule", "Formel", "Formula", "F\u00f3rmula", "F\u00f3rmula"};
    /** Leave out the Ksp line, or its number; never set. */
    public static boolean hideKsp;
    public static boolean kspDisabled;
    public static boolean hideKspNumbers;
    // ---- steam
    /** Steam result page: the Cp line, the volume line and the heading of a wet state. */
    public static String[] specificHeatLabels = {"Specific Heat", "Chaleur massique", "Spez. W\u00e4rme", "Calore specifico", "Calor espec\u00edfico", "Calor espec\u00edfico"};
    public static String[] specificVolumeLabels = {"Specific Volume", "Volume massique", "Spez. Volumen", "Volume specifico", "Volumen espec\u00edfico", "Volume espec\u00edfico"};
    public static String[] mixtureLabels = {"Mixture", "M\u00e9lange", "Gemisch", "Miscela", "Mezcla", "Mistura"};
    /** Steam menu rows: prefix, name and "P & T", "P & H" or "P & S". */
    public static String[] menuTitlePrefixes = {"Properties", "Propri\u00e9t\u00e9s", "Eigenschaften", "Propriet\u00e0", "Propiedades", "Propriedades"};
    public static String[] menuTitleNames = {"from", "selon", "aus", "da", "con", "com"};
    /** Tamper flag of the Steam screen (VolumeChangeHandler): P & T then stops after the saturation values; never set on a genuine install. */
    public static boolean skipUpdate;
    // ---- gas
    /** Title of an error page. */
    public static String[] errorTitles = {"Error", "Erreur", "Fehler", "Errore", "Error", "Erro"};
    /** Title of a result page. */
    public static String[] resultTitles = {"Results", "R\u00e9sultats", "Ergebnisse", "Risultati", "Resultados", "Resultados"};
    /**
     * The built-in examples that the demo checks accept, by index: [1] altitude 0 m and [2] speed
     * 223 m/s (Viscosity), [3] Pmax 120 bar, [4] Vmax 2 L and [5] a 7.0 (Gas). [0] is read by no tool.
     */
    public static String[] defaultValues = {"", "0", "223", "120", "2", "7.0"};
    // ---- viscosity
    // ---- kinetics
    /** Kinetics editor menu, row 0: opens the parameter form. */
    public static String[] rowZeroLabels = {"Parameters", "Param\u00e8tres", "Parameter", "Parametri", "Par\u00e1metros", "Par\u00e2metros"};
    /** Kinetics menus: the help row and the title of its page. */
    public static String[] rowTwoLabels = {"Help", "Aide", "Hilfe", "Aiuto", "Ayuda", "Ajuda"};
    /** Kinetics parameter form, row 0: solve the model and plot it. */
    public static String[] labelNames = {"Solve", "R\u00e9soudre", "L\u00f6sen", "Risolvi", "Resolver", "Resolver"};
    /** Heading of the example in the Kinetics help text. */
    public static String[] names = {"Example", "Exemple", "Beispiel", "Esempio", "Ejemplo", "Exemplo"};
    /** Set by TextEditor2.checkSetup when the stored answers do not match; the charts then draw no data. */
    public static boolean hasError;
    // ---- order
    /** Order menu rows: the verb before "C vs. Time", "ln(C) vs. Time" and "1/C vs. Time". */
    public static String[] curveNames = {"Plot", "Tracer", "Zeichne", "Traccia", "Trazar", "Tra\u00e7ar"};
    // ---- screens
    /** Formula tool (PlayPanel): the result label and the help page. */
    public static String[] molarMassLabels = {"Molar mass", "Masse molaire", "Molare Masse", "Massa molare", "Masa molar", "Massa molar"};
    public static String[] formulaHelp = {
        "Type a chemical formula\rwith the element cells,\rdigits and ( ).\r\rExample: Ca(OH)2\r\rCalculate shows the molar\rmass and, for each element,\rits count, its mass and\rits mass %.",
        "Tapez une formule chimique\ravec les cases des \u00e9l\u00e9ments,\rles chiffres et ( ).\r\rExemple : Ca(OH)2\r\rCalculer affiche la masse\rmolaire et, pour chaque\r\u00e9l\u00e9ment, son nombre, sa\rmasse et sa masse en %.",
        "Geben Sie eine chemische\rFormel mit den Elementfeldern,\rZiffern und ( ) ein.\r\rBeispiel: Ca(OH)2\r\rBerechnen zeigt die molare\rMasse und f\u00fcr jedes Element\rAnzahl, Masse und Massen-%.",
        "Scrivete una formula chimica\rcon le caselle degli elementi,\rle cifre e ( ).\r\rEsempio: Ca(OH)2\r\rCalcola mostra la massa\rmolare e, per ogni elemento,\ril numero, la massa e la\rmassa in %.",
        "Escriba una f\u00f3rmula qu\u00edmica\rcon las casillas de los\relementos, cifras y ( ).\r\rEjemplo: Ca(OH)2\r\rCalcular muestra la masa\rmolar y, para cada elemento,\rsu n\u00famero, su masa y su\rmasa en %.",
        "Escreva uma f\u00f3rmula qu\u00edmica\rcom as casas dos elementos,\ralgarismos e ( ).\r\rExemplo: Ca(OH)2\r\rCalcular mostra a massa\rmolar e, para cada elemento,\ro n\u00famero, a massa e a\rmassa em %."
    };
}
