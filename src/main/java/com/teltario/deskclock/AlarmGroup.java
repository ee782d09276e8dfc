/*
 * Holds one alarm group: an integer id fixed at construction and a label that can be changed
 * later; toString prints both for log lines.
 */
package com.teltario.deskclock;

public class AlarmGroup {
    private int id;
    private String label;

    public AlarmGroup(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return "AlarmGroup[ID=" + id + ", label=" + label + "]";
    }
}
