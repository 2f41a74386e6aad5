package co.torrafen.fiskal.wizard;

import co.torrafen.fiskal.FiskalPreferences;

/**
 * A wizard page that writes its values into the settings when the wizard finishes.
 */
public interface FiskalConfigSaver {
    void saveConfig(FiskalPreferences preferences);
}
