/*
 * Holds a single entry name, set by the constructor and read through getName.
 */
package piter.terme.medical;

/**
 * One row of the word list: the name of a dictionary entry.
 */
public class Model {
    String name;

    public Model(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
