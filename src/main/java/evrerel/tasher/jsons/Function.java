/*
 * Holds a named list of actions built from a JSON array and runs them in order against a script,
 * giving each action the same list of local variables to read and write.
 */
package evrerel.tasher.jsons;

import java.util.ArrayList;

import org.json.JSONArray;

public class Function {
    public String name;

    public ArrayList<Variable> localVariables;

    public ArrayList<Action> actions;

    public Function(String name, JSONArray object) {
        this.name = name;
        this.localVariables = new ArrayList<>();
        this.actions = new ArrayList<>();
        for (int i = 0; i < object.length(); i++) {
            this.actions.add(new Action(object.getJSONObject(i)));
        }
    }

    /**
     * Appends the given variables to this function's locals; Condition uses it to pass a caller's
     * locals into a branch body.
     */
    public void addLocals(ArrayList<Variable> vars) {
        localVariables.addAll(vars);
    }

    public void run(Script s) throws Script.ScriptException {
        for (int a = 0; a < actions.size(); a++) {
            actions.get(a).execute(this, s);
        }
    }
}
