package com.gmail.viertelstein.passwordgenerator;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Builds passwords that hold at least one character from each requested type set. Every pick and
 * shuffle uses SecureRandom.
 */
class PasswordGenerator {

    // predefined character sets
    static final Set<Character> digits = toCharSet("0123456789");
    static final Set<Character> upperAlpha = toCharSet("ABCDEFGHIJKLMNOPQRSTUVWXYZ");
    static final Set<Character> upperConsonants = toCharSet("BCDFGHJKLMNPQRSTVWXYZ");
    static final Set<Character> lowerAlpha = toCharSet("abcdefghijklmnopqrstuvwxyz");
    static final Set<Character> lowerConsonants = toCharSet("bcdfghjklmnpqrstvwxyz");
    static final Set<Character> punctuation = toCharSet("!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~");
    static final Set<Character> ambiguous = toCharSet("0Oo1lI");

    // all characters
    // 26 * 2 + 10 + 32 = 94
    static final Set<Character> allChars = toCharSet("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~");

    // convenience
    static Set<Character> toCharSet(String str) {
        Objects.requireNonNull(str, "str must not be null!");

        Set<Character> setOfChars = new HashSet<>();
        for (char c : str.toCharArray()) {
            setOfChars.add(c);
        }
        return Objects.requireNonNull(setOfChars, "setOfChars must not be null!");
    }

    // returns a set of char sets (typeset = character type set) which contain at least one character
    // of the given string
    private static Set<Set<Character>> toCharSets(String str, List<Set<Character>> charTypeSets) {
        Objects.requireNonNull(str, "str must not be null!");
        Objects.requireNonNull(charTypeSets, "charTypeSets must not be null!");

        Set<Set<Character>> typeSets = new HashSet<>();
        for (final char c : str.toCharArray()) {
            for (Set<Character> typeSet : charTypeSets) {
                if (typeSet.contains(c)) {
                    typeSets.add(typeSet);
                    break;
                }
            }
        }
        return Objects.requireNonNull(typeSets, "typeSets must not be null!");
    }

    /**
     * Each type set contributes one guaranteed character and the rest is filled from symbolSpace,
     * e.g. length 12 with 3 sets gives 3 guaranteed plus 9 filled. If length is below the number
     * of sets, the unique path throws and the other path returns every guaranteed character, more
     * than length. The unique path also throws when too few unused symbols are left.
     */
    static String generate(int length, String symbolSpace, List<Set<Character>> charTypeSets, boolean shouldBeUnique) {
        Objects.requireNonNull(symbolSpace, "symbolSpace must not be null!");
        Objects.requireNonNull(charTypeSets, "charTypeSets must not be null!");

        final int symbolSpaceSize = symbolSpace.length();
        final SecureRandom rand = new SecureRandom();
        String result = null;

        // try to generate a password until there is one generated which meets the minimum requirement for character types
        do {
            // work on lists, easier to shuffle later on
            List<Character> resultGuaranteed = new ArrayList<>();
            List<Character> resultRandom = new ArrayList<>();

            // fill guaranteed list with at least one character which is contained in the respective char set
            for (Set<Character> typeSet : charTypeSets) {
                // Copied into a list for index access. An empty type set makes nextInt(0) throw
                // IllegalArgumentException.
                List<Character> smallList = new ArrayList<>(typeSet);
                resultGuaranteed.add(smallList.get(rand.nextInt(smallList.size())));
            }

            // shuffle it, so that only the characters at the beginning may be of a special character type
            // but we won't get position(x) = char_set(y) after this
            Collections.shuffle(resultGuaranteed, rand);

            // alright, now that we got the shuffled(!) guaranteed characters, build a string out of them
            StringBuilder sb = new StringBuilder();
            for (int k = 0; k < resultGuaranteed.size(); k++)
                sb.append(resultGuaranteed.get(k));

            // 1) one character per type => fill the rest up randomly

            if (shouldBeUnique) {
                // unique characters should be considered -> we might run out of unique characters
                // so we will generate a pool of characters which are not yet contained
                // in the resultGuaranteed string
                List<Character> poolOfUnique = new ArrayList<>();
                // The pool holds only symbols the guaranteed characters have not already used, so
                // the filled characters never repeat a guaranteed one.
                for (char c : symbolSpace.toCharArray()) {
                    if (! sb.toString().contains(String.valueOf(c))) {
                        poolOfUnique.add(c);
                    }
                }

                Collections.shuffle(poolOfUnique, rand);

                // consume the pool of unique characters until length is reached
                // Takes exactly length minus the guaranteed count from the shuffled pool, e.g.
                // length 10 with 4 guaranteed takes the first 6; throws if the pool holds fewer.
                Character[] uniqueArray = poolOfUnique.subList(0, length - resultGuaranteed.size()).toArray(new Character[0]);
                for (Character c : uniqueArray) {
                    sb.append(c);
                }

            }
            else { // add random characters
                for (int j = 0; j < length - resultGuaranteed.size(); j++) {
                    sb.append(symbolSpace.charAt(rand.nextInt(symbolSpaceSize)));
                }
            }

            // put the characters in a list and shuffle it, so that we can make use of List.shuffle(list, random)
            for (char c : sb.toString().toCharArray()) {
                resultRandom.add(c);
            }

            // string hidden: 1) one character per type 2) the rest are filled up with random characters
            Collections.shuffle(resultRandom, rand);

            StringBuilder shuffledResult = new StringBuilder();
            for (Character c : resultRandom) {
                shuffledResult.append(c);
            }

            result = shuffledResult.toString();

            // check sets for their contents and break if needed
            Set<Set<Character>> identifiedTypes = toCharSets(result, charTypeSets);

            // Types are counted through toCharSets, so overlapping type sets can force another
            // round.
            if (identifiedTypes.size() == charTypeSets.size()) {
                // found the password, we're done here
                break;
            }

        } while (true);

        return Objects.requireNonNull(result, "generated password must not be null!");
    }
}
