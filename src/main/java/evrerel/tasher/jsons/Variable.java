/*
 * Pairs a variable name with its string value; data refer to it by the name in upper case.
 */
package evrerel.tasher.jsons;

public class Variable {
    public String name;

    public String bareValue;

    public Variable(String name, String bareValue) {
        this.name = name;
        this.bareValue = bareValue;
    }
}
