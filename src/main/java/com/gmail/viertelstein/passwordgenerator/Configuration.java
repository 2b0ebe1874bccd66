package com.gmail.viertelstein.passwordgenerator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Identity is the password alone. equals and hashCode ignore every other field, and compareTo
 * returns 0 only for equal passwords, so two entries with the same password count as the same
 * entry whatever their settings, timestamp or note.
 */
class Configuration implements Comparable<Configuration> {

    String password;
    List<Integer> spanColors;

    Integer seekbarProgress;
    Boolean hasDigits;
    Boolean hasUpperAlpha;
    Boolean hasLowerAlpha;
    Boolean hasPunctuation;
    Boolean hasNoVowels;
    Boolean hasUnambiguousCharacters;

    Boolean hasOtherCharacters;
    String otherCharacters;

    Boolean hasUniqueCharacters;
    Boolean showsSymbolSpace;

    Date timestamp;
    String note;

    Configuration() {}

    // configurations are equal if their passwords are equal
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (!(o instanceof Configuration))
            return false;

        Configuration other = (Configuration) o;
        // If this password is null, this throws NullPointerException. A null password on the other
        // object just returns false.
        return password.equals(other.password);
    }

    @Override
    public int hashCode() {
        return password.hashCode();
    }

    @Override
    public String toString() {
        // Locale.US keeps the length digits ASCII whatever the device locale, e.g. "ab3" prints as
        // ab3 {3}.
        return String.format(Locale.US, "%s {%d}", password, password.length());
    }

    // config will contain a copy of the given config's values
    Configuration(Configuration configuration) {
        Objects.requireNonNull(configuration, "configuration must not be null!");

        this.password = configuration.password;
        // The list and the Date are mutable, so they get fresh copies. Strings and boxed values
        // are immutable and can be shared.
        this.spanColors = configuration.spanColors != null ? new ArrayList<>(configuration.spanColors) : null;

        this.seekbarProgress = configuration.seekbarProgress;
        this.hasDigits = configuration.hasDigits;
        this.hasUpperAlpha = configuration.hasUpperAlpha;
        this.hasLowerAlpha = configuration.hasLowerAlpha;
        this.hasPunctuation = configuration.hasPunctuation;
        this.hasNoVowels = configuration.hasNoVowels;
        this.hasUnambiguousCharacters = configuration.hasUnambiguousCharacters;
        this.hasOtherCharacters = configuration.hasOtherCharacters;
        this.otherCharacters = configuration.otherCharacters;
        this.hasUniqueCharacters = configuration.hasUniqueCharacters;
        this.showsSymbolSpace = configuration.showsSymbolSpace;

        this.timestamp = configuration.timestamp != null ? new Date(configuration.timestamp.getTime()) : null;
        this.note = configuration.note;
    }

    @Override
    // prioritize newer timestamps
    public int compareTo(Configuration other) {
        Objects.requireNonNull(other, "other must not be null!");
        Objects.requireNonNull(this.password, "this.password must not be null!");
        Objects.requireNonNull(this.timestamp, "this.timestamp must not be null!");
        Objects.requireNonNull(other.timestamp, "other.timestamp must not be null!");

        // Equal passwords must compare as 0 so the ordering agrees with equals.
        if (this.password.equals(other.password)) {
            return 0;
        }

        // The Date result is negated so newer timestamps sort first; equal timestamps fall back to
        // the password, so different entries never compare as 0.
        int byTimestamp = this.timestamp.compareTo(other.timestamp) * -1;
        return byTimestamp != 0 ? byTimestamp : this.password.compareTo(other.password);
    }
}
