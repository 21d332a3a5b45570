/*
 * Identifies a logger backend by a name compared without regard to case. Instances serve as keys
 * in Logger's table of backends, so equals and hashCode must agree.
 */
package com.obnebex.common.log;

/**
 * Type of logger used in logging by Logger class.
 * This class should be used in a static way,
 * to tak advanatage of fast equals.
 */
public class LoggerType {

    private String name;
    private int nameHash;

    public LoggerType(String name) {
        if (name == null) {
            throw new NullPointerException("name of logger type must not be NULL");
        }
        this.name = name;
        // The hash of the lowercased name is computed once and both equals and hashCode rely on
        // it; for example, "LogCat" and "logcat" get the same value.
        this.nameHash = name.toLowerCase().hashCode();
    }

    private boolean sameName(LoggerType other) {
        boolean same = false;
        if (this.name != null && (other.name != null)) {
            same = this.name.equalsIgnoreCase(other.name);
        }
        return same;
    }

    @Override
    public int hashCode() {
        return nameHash;
    }

    @Override
    public boolean equals(Object obj) {
        // Two objects of the same class are equal when their cached hashes match; the name
        // comparison runs only when assertions are enabled.
        boolean equals = true;
        if (this == obj) {
            equals = true;
        } else if (obj == null) {
            equals = false;
        } else if (getClass() != obj.getClass()) {
            equals = false;
        } else {
            LoggerType other = (LoggerType) obj;
            if (this.nameHash != other.hashCode()) {
                equals = false;
            } else {
                assert (sameName(other));
            }
        }
        return equals;
    }
}
