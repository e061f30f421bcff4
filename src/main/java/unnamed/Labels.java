/*
 * Holds translated display names for the flow quantities as static string arrays. Each array has
 * six entries in the same language order: English, French, German, Italian, Spanish and
 * Portuguese. One index therefore picks a language across all of them. The arrays are
 * package-visible and not final, so any class in the package can read or replace them.
 */
package unnamed;

public final class Labels
{
	static String[] altitudeNames = { "Altitude", "Altitude", "Höhe", "Altitudine", "Altitud", "Altitude" };
	static String[] speedNames = { "Speed", "Vitesse", "Geschwindigkeit", "Velocità", "Velocidad", "Velocidade" };
	static String[] lengthNames = { "Length", "Longueur", "Länge", "lunghezza", "Longitud", "comprimento" };
	static String[] speedOfSoundNames = { "Speed of Sound", "Vitesse de Son", "Geschwindigkeit des Tons", "Velocità di Suono", "Velocidad de Sonido", "Velocidade de Som" };
	static String[] velocityNames = { "Velocity", "Vitesse", "Geschwindigkeit", "Velocità", "Velocidad", "Velocidade" };
	static String[] staticPressureNames = { "Static Pressure", "Pression Statique", "Statischer Druck", "Pressione Statica", "Presión Estática", "Pressão Estática" };
	static String[] totalPressureNames = { "Total Pressure", "Pression Totale", "Gesamtdruck", "Pressione Totale", "Presión Total", "Pressão Total" };
	static String[] staticTemperatureNames = { "Static Tempereture", "Température Statique", "Statischer Temperatur", "temperatura Statica", "Temperatura Estática", "Temperatura Estática" };
	static String[] totalTemperatureNames = { "Total Temperature", "Température Totale", "Gesamttemperatur", "Temperatura Totale", "Temperatura Total", "Temperatura Total" };

	/**
	 * Each array must keep all six entries in the shared order, or a language index would pick the
	 * wrong word or go out of bounds.
	 */
	static String[] densityNames = { "Density", "Densité", "Dichte", "Densità ", "Densidad", "Densidade" };
	static String[] dynamicViscosityNames = { "Dynamic Viscosity", "Viscosité Dynamique", "Dynamische Viskosität", "Viscosità Dinamica", "Viscosidad Dinámica", "Viscosidade Dinâmica" };
	static String[] kinematicViscosityNames = { "Kinematic Viscosity", "Viscosité cinématique", "Kinematische Viskosität", "Viscosità di cinematico", "Viscosidad de Cinemática", "Viscosidade de Kinematic" };
}
