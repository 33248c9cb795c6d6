/*
 * Holds an ordered array of Hero entries and keeps it free of nameless or duplicate names, capped
 * at seven. Every lookup goes through indexOf, which compares names without case and ignores one
 * leading '@' or '!', the same markers toPackString writes before a name to record a hero's
 * notification setting. loadPack replaces the array from a string and then runs cleanList, which
 * always leaves at least one entry by adding a nameless hero when none survive. getNext and
 * getPrevious step through the array by name, and the notification calls pass through to each
 * hero.
 */
package com.draderel.godalert;

import java.io.Serializable;
import java.util.Arrays;

public final class HeroPack implements Serializable {
    private boolean changed = false;

    public static String[] wrapInArray(String s) {
        return new String[]{s};
    }

    /**
     * Set to 1 by selectFirst, one past the hero it returns.
     */
    private int heroIndex = 0;
    /**
     * Null until loadPack or addHero fills it; size, indexOf and the notification methods treat
     * null as empty.
     */
    private Hero[] heroes;

    public HeroPack() {
        heroIndex = 0;
        heroes = null;
    }

    /**
     * Builds a copy one shorter, shifting the entries after index down by one; an out-of-range
     * index leaves the array as it is, and a one-element array only empties for index 0.
     */
    private void removeAt(int index) {
        if (heroes.length == 1) {
            if (index == 0) {
                heroes = new Hero[0]; // empty, not null: cleanList then adds the nameless hero
            }
        } else if ((index >= heroes.length) || (index < 0)) {
        } else {
            Hero[] newList = new Hero[heroes.length - 1];
            for (int i = 0; i < newList.length; ++i) {
                if (i < index)
                    newList[i] = heroes[i];
                else
                    newList[i] = heroes[i + 1];
            }
            heroes = newList;
        }
    }

    // Removes nameless and duplicate heroes one at a time, rescanning after each removal
    private void cleanList() {
        // The outer loop restarts the scan from position 0 after every removal, since removeAt
        // shifts the later entries; with a null array nothing is checked or added.
        while (heroes != null) {
            int pos = 0;
            while (true) {
                if (pos >= heroes.length) {
                    // Reached only after a full pass with no removal; the nameless hero added here
                    // survives because the method returns before any rescan.
                    if ((heroes == null) || (heroes.length == 0)) {
                        addNewHero("");
                    }

                    // Keeps at most the first seven heroes, dropping from the end.
                    while (size() > 7) {
                        removeAt(size() - 1);
                    }
                    return;
                }

                boolean remove = false;

                if (getHero(pos).getGodName().equals(""))
                    remove = true;

                // A later hero whose name matches an earlier one in any case, or with a leading
                // '@' or '!', is dropped, so the first spelling wins; e.g. ["Ares", "ares"] leaves
                // ["Ares"].
                if (indexOf(getHero(pos).getGodName()) != pos) {
                    remove = true;
                }

                if (remove) {
                    removeAt(pos);
                    break;
                }
                pos++;
            }
        }
    }

    /**
     * Returns null for an index at or past the end.
     */
    public final Hero getHero(int index) {
        if (index < heroes.length) {
            return heroes[index];
        }
        return null;
    }

    /**
     * Finds the hero's own position by name, so the result is null when the name is absent or the
     * hero is last.
     */
    public final Hero getNext(Hero currentGod) {
        Hero nextHero = null;
        int currentIndex = indexOf(currentGod.getGodName());

        if (currentIndex >= 0) {
            currentIndex++;
            if (currentIndex < heroes.length) {
                nextHero = heroes[currentIndex];
            }
        }
        return (nextHero);
    }

    public final void serializeNotifications() {
        if (heroes != null) {
            for (int i = 0; i < heroes.length; i++) {
                heroes[i].serializeNotifications();
            }
        }
    }

    public final int indexOf(String heroName) {
        if (heroes != null) {
            String normHeroName = heroName;
            // Strips one leading marker so a name read back from toPackString output, such as
            // "!Zeus", still matches "Zeus".
            if (normHeroName.matches("[@!].*"))
                normHeroName = normHeroName.substring(1);

            for (int i = 0; i < heroes.length; i++) {
                // Null entries are skipped.
                if ((heroes[i] != null)
                        && (heroes[i].getGodName().toLowerCase().equals(normHeroName.toLowerCase()))) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    public final Hero getPrevious(Hero currentGod) {
        Hero prevHero = null;
        int currentIndex = indexOf(currentGod.getGodName());

        if (currentIndex >= 0) {
            currentIndex--;
            if (currentIndex >= 0) {
                prevHero = heroes[currentIndex];
            }
        }
        return (prevHero);
    }

    public final void deserializeNotifications() {
        if (heroes != null) {
            for (int i = 0; i < heroes.length; i++) {
                if (heroes[i] != null) {
                    heroes[i].deserializeNotifications();
                }
            }
        }
    }

    public final int size() {
        if (heroes == null)
            return 0;
        else
            return heroes.length;
    }

    public final Hero getByName(String name) {
        int index = indexOf(name);

        if (index < 0) {
            return null;
        }
        return heroes[index];
    }

    /**
     * When the name is already present only that hero's token is copied over; otherwise the whole
     * array is replaced by a new one holding just newGod.
     */
    public final void addHero(Hero newGod) {
        int index = indexOf(newGod.getGodName());
        if (index >= 0) {
            index = indexOf(newGod.getGodName());
            heroes[index].setGodToken(newGod.getGodToken());
        } else {
            heroes = new Hero[1];
            heroes[0] = newGod;
        }
    }

    public final Hero selectFirst() {
        if (heroes == null) {
            return (null);
        } else {
            heroIndex = 1;
            return heroes[0];
        }
    }

    /**
     * New heroes start with notification setting 1, which toPackString writes with no prefix.
     */
    public final void addNewHero(String name) {
        Hero newHero = new Hero();
        newHero.setNeedNotifications(1);
        newHero.setGodName(name);
        addHero(newHero);
    }

    public final void markChanged() {
        changed = true;

    }

    /**
     * The whole string is one entry: the lookup name is the text before the first '/', a known
     * hero with that name is reused, and otherwise a new hero takes the full unstripped string as
     * its name.
     */
    public final void loadPack(String thePack) {
        String[] heroList = wrapInArray(thePack);
        Hero[] cookedHeroes = new Hero[1];

        Hero current;
        for (int i = 0; i <= 0; ++i) {
            String hero = heroList[0];
            hero = hero.replaceAll("\\/.*", "");
            if (heroList[i] == null) {
                current = new Hero();
            } else current = getByName(hero);

            if (current != null) {
                cookedHeroes[i] = current;
            } else {
                cookedHeroes[i] = new Hero();
                cookedHeroes[i].setGodName(heroList[i]);
            }

            // Whichever hero is kept is reset to notification setting 1.
            cookedHeroes[i].setNeedNotifications(1);
        }

        heroes = cookedHeroes;
        cleanList();
    }

    public final String toPackString() {
        String packString = "";

        if (heroes == null) {
            return packString;
        }

        for (int g = 0; g < heroes.length; g++) {
            if (heroes[g] != null) {
                // Commas go before every entry after the first, giving e.g. "Zeus/a,@Ares/b".
                if (g > 0) {
                    packString = packString + ',';
                }

                // Setting 0 writes '@' and 2 writes '!'; any other value writes no prefix.
                // Example: name Zeus, token abc, setting 2 gives "!Zeus/abc".
                switch (heroes[g].getNeedNotifications()) {
                    case 0:
                        packString = packString + '@';
                        break;
                    case 2:
                        packString = packString + '!';
                }

                packString = packString + heroes[g].getGodName() + "/" + heroes[g].getGodToken();
            }
        }
        return packString;
    }

    @Override
	public final String toString() {
        return "HeroPack [HeroList=" + Arrays.toString(heroes)
                + ", HeroIndex=" + heroIndex + ", makeString()="
                + toPackString() + "]";
    }
}
