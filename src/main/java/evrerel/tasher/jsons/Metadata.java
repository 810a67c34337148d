/*
 * Reads a script's meta object: an optional name and an optional requires list of library names.
 * Script checks that list before running, and Action checks it for each library command.
 */
package evrerel.tasher.jsons;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Metadata {
    public String scriptName;
    public ArrayList<String> requirements;

    public Metadata(JSONObject metadata) {
        this.requirements = new ArrayList<>();
        if (metadata.has("name")) {
            scriptName = metadata.getString("name");
        }
        if (metadata.has("requires")) {
            JSONArray array = metadata.getJSONArray("requires");
            for (int i = 0; i < array.length(); i++) {
                requirements.add(array.getString(i));
            }
        }
    }

    /**
     * Returns true only when every required name matches the name of some library in libs; with no
     * requirements it returns true.
     */
    public boolean meetsRequirements(ArrayList<Library> libs) {
        for (int a = 0; a < requirements.size(); a++) {
            boolean found = false;
            for (int b = 0; b < libs.size(); b++) {
                if (libs.get(b).name.equals(requirements.get(a))) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }
}
