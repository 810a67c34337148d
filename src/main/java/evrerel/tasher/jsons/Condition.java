/*
 * Evaluates an if/elseif/else chain given as a JSON array and runs the body of the first branch
 * that holds. run parses each entry's key into a keyword and a test, substitutes variable values
 * into both sides, and builds each body as a Function. It then checks the branches in order.
 * Conditable holds one parsed branch and compares its two sides as strings for == and != and as
 * integers for the ordering operators.
 */
package evrerel.tasher.jsons;

import java.util.ArrayList;

import org.json.JSONArray;

public class Condition {
    public static final String IF = "if";

    public static final String ELSEIF = "elseif";

    public static final String ELSE = "else";

    /**
     * Every operator is two characters; greater-than and less-than are written >> and <<.
     */
    public static final String HT = ">>";

    public static final String LT = "<<";

    public static final String HTOEQ = ">=";

    public static final String LTOEQ = "<=";

    public static final String EQ = "==";

    public static final String NEQ = "!=";

    /**
     * Branch entries, each an object whose single key is the keyword with its test and whose array
     * is the branch body.
     */
    public JSONArray cObject;

    public Condition(JSONArray object) {
        cObject = object;
    }

    public void run(Function f, Script s) throws Script.ScriptException {
        ArrayList<Conditable> conditions = new ArrayList<>();
        for (int i = 0; i < cObject.length(); i++) {
            String name = cObject.getJSONObject(i).keys().next();
            // Split at the first space only, so the test may hold spaces: "if (COUNT>=3)" gives "if"
            // and "(COUNT>=3)". A one-word entry is taken as the closing else.
            String[] split = name.split(" ", 2);
            if (split.length == 2) {
                // All parentheses are stripped, including any inside the operands.
                split[1] = split[1].replaceAll("\\(|\\)", "");
                String cond = EQ;
                // Operators are checked in this order and the first one found is used; a test with
                // none is rejected.
                if (split[1].contains(EQ)) {
                    cond = EQ;
                } else if (split[1].contains(NEQ)) {
                    cond = NEQ;
                } else if (split[1].contains(HTOEQ)) {
                    cond = HTOEQ;
                } else if (split[1].contains(HT)) {
                    cond = HT;
                } else if (split[1].contains(LTOEQ)) {
                    cond = LTOEQ;
                } else if (split[1].contains(LT)) {
                    cond = LT;
                } else
                    throw new Script.ScriptException("Condition " + name + " Has No Operator.");
                // The test is split on the operator and only the first two pieces are kept:
                // "VARIABLE==State 2" gives v1 VARIABLE and v2 State 2.
                String v1 = split[1].split(cond)[0];
                String v2 = split[1].split(cond)[1];
                ArrayList<Variable> combined = new ArrayList<>();
                combined.addAll(f.localVariables);
                combined.addAll(s.statics);
                // Substitution happens when the condition runs, locals before statics, so VARIABLE
                // becomes the current value of variable.
                for (int sa = 0; sa < combined.size(); sa++) {
                    if (v1.contains(combined.get(sa).name.toUpperCase())) {
                        v1 = v1.replace(combined.get(sa).name.toUpperCase(), combined.get(sa).bareValue);
                    }
                    if (v2.contains(combined.get(sa).name.toUpperCase())) {
                        v2 = v2.replace(combined.get(sa).name.toUpperCase(), combined.get(sa).bareValue);
                    }
                }
                // Each branch body is built as a new Function named condition, with no locals of
                // its own yet.
                Function fa = new Function("condition", cObject.getJSONObject(i).getJSONArray(name));
                // The first branch must be if, and every later branch that has a test must be
                // elseif.
                if (conditions.size() == 0) {
                    if (split[0].equals(IF)) {
                        conditions.add(new Conditable(split[0], cond, v1, v2, fa));
                    } else
                        throw new Script.ScriptException("Condition Must Begin With If");
                } else {
                    if (split[0].equals(ELSEIF)) {
                        conditions.add(new Conditable(split[0], cond, v1, v2, fa));
                    } else
                        throw new Script.ScriptException("1+ Conditable on a condition must be ELSEIF or ELSE with no condition.");
                }
            } else if (split.length == 1) {
                Function fa = new Function("condition", cObject.getJSONObject(i).getJSONArray(name));
                conditions.add(new Conditable(split[0], fa));
                // Parsing stops at the one-word entry, so entries after the else are ignored.
                break;
            }
        }
        // At most one branch runs: the first whose isTrue holds. If none holds and there is no
        // else, nothing runs.
        for (int c = 0; c < conditions.size(); c++) {
            if (conditions.get(c).isTrue()) {
                conditions.get(c).run(s, f);
                break;
            }
        }
    }

    /**
     * One parsed branch: its keyword, operator, two substituted operands and body.
     */
    public static class Conditable {
        public String action;
        public String condition;
        public String v1, v2;
        public Function f;

        public Conditable(String action, String cond, String v1, String v2, Function f) {
            this.action = action;
            this.condition = cond;
            this.v1 = v1;
            this.v2 = v2;
            this.f = f;
        }

        public Conditable(String action, Function f) {
            this.action = action;
            this.f = f;
        }

        public void run(Script s, Function a) throws Script.ScriptException {
            // The caller's locals are appended to the branch body's list before it runs so the
            // body can read them; a set inside the body replaces entries in the body's own list.
            f.addLocals(a.localVariables);
            if (isTrue()) {
                f.run(s);
            }
        }

        /**
         * else is always true. The ordering operators parse both sides with Integer.parseInt, so
         * "3"<<"10" compares 3 with 10 as numbers, and non-integer text throws
         * NumberFormatException.
         */
        public boolean isTrue() {
            if (action.equals(ELSE))
                return true;
            switch (condition) {
                case NEQ:
                    return !(v1.equals(v2));
                case LTOEQ:
                    if (Integer.parseInt(v1) <= Integer.parseInt(v2))
                        return true;
                    return false;
                case LT:
                    if (Integer.parseInt(v1) < Integer.parseInt(v2))
                        return true;
                    return false;
                case HTOEQ:
                    if (Integer.parseInt(v1) >= Integer.parseInt(v2))
                        return true;
                    return false;
                case HT:
                    if (Integer.parseInt(v1) > Integer.parseInt(v2))
                        return true;
                    return false;
                case EQ:
                    return v1.equals(v2);
            }
            return false;
        }
    }
}
