/*
 * Loads a script from JSON and runs its functions by name. Construction reads meta into Metadata
 * and static into string statics, removes those two keys, and builds a Function from every
 * remaining key, whose value must be an array of actions. Running checks the library requirements
 * first, then executes the chosen function, whose actions share this script's statics and
 * libraries.
 */
package evrerel.tasher.jsons;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class Script {
    public Metadata metadata;
    /**
     * This is the input object itself; after init it holds only the function entries, so the
     * caller's JSONObject also loses meta and static.
     */
    public JSONObject filtered;
    public ArrayList<Variable> statics;
    public ArrayList<Function> functions;
    public ArrayList<Library> libraries;

    public Script(JSONObject object, ArrayList<Library> lib) {
        init(object, lib);
    }

    private void init(JSONObject obj, ArrayList<Library> libraries) {
        this.libraries = libraries;
        this.functions = new ArrayList<>();
        this.statics = new ArrayList<>();
        this.filtered = obj;
        // meta and static are required; getJSONObject throws JSONException when either is absent.
        this.metadata = new Metadata(obj.getJSONObject("meta"));

        JSONObject staticsObject = obj.getJSONObject("static");

        // These keys are removed before scanning so that they are not taken as functions.
        filtered.remove("meta");
        filtered.remove("static");

        Iterator<String> i = staticsObject.keys();

        while (i.hasNext()) {
            String name = i.next();
            // Static values are read as strings.
            statics.add(new Variable(name, staticsObject.getString(name)));
        }

        scanForFunctions();
    }

    public Script(String s, ArrayList<Library> lib) {
        JSONObject object = new JSONObject(s);
        // Prints the parsed JSON before loading it.
        System.out.println(object.toString());
        init(object, lib);
    }

    private void scanForFunctions() {
        Iterator<String> i = filtered.keys();
        while (i.hasNext()) {
            String name = i.next();
            this.functions.add(new Function(name, filtered.getJSONArray(name)));
        }
    }

    public void addStatic(Variable v) {
        statics.add(v);
    }

    /**
     * Runs the first function with the given name; the requirements are checked again on every
     * call.
     */
    public void run(String function) throws ScriptException {
        if (metadata.meetsRequirements(libraries)) {
            boolean found = false;
            for (int a = 0; a < functions.size(); a++) {
                if (functions.get(a).name.equals(function)) {
                    functions.get(a).run(this);
                    found = true;
                    break;
                }
            }
            if (!found)
                throw new ScriptException("Function Not Found.");
        } else {
            throw new ScriptException("The Libraries Provided Don't Contain All Metadata Required Libraries.");
        }
    }

    /**
     * Runs a given Function, which need not be one of this script's functions, after the same
     * requirements check.
     */
    public void runAtContext(Function f) throws ScriptException {
        if (metadata.meetsRequirements(libraries)) {
            f.run(this);
        } else {
            throw new ScriptException("The Libraries Provided Don't Contain All Metadata Required Libraries.");
        }
    }

    /**
     * Messages are prefixed "An Error Has Occured." or "Error On <identify>.", and Action passes
     * its key as identify.
     */
    public static class ScriptException extends Exception {
        public ScriptException(String m) {
            super("An Error Has Occured. " + m);
        }

        public ScriptException(String identify, String m) {
            super("Error On " + identify + ". " + m);
        }
    }
}
