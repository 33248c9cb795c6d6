/*
 * Turns one Hero into a map marker with a position, a sprite and a label colour, then links
 * markers into a list for drawing. Positions come from the city table read through PhraseCache
 * under GP_CITIES, where each set gives a town name, milestone, X, Y, icon offset and scale
 * percent. A hero in town takes its city's coordinates; otherwise its milestone is interpolated
 * between the two cities around it. insertMap keeps markers ordered by falling milestone and must
 * be applied to the current head, and unpile is then run from the head to push overlapping labels
 * apart.
 */
package com.draderel.godalert;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import java.util.Random;

public final class MapHero {
    /**
     * Drawables indexed by spriteIndex; the constructor and getSpriteId read through this table.
     */
    private static final int[] spriteIds;
    static {
        spriteIds = new int[] { R.drawable.map_walk_still, R.drawable.map_walk_right, R.drawable.map_walk_left, R.drawable.map_walk_away, R.drawable.map_walk_back,
                R.drawable.map_walk_sleep, R.drawable.map_walk_intown, R.drawable.map_fight, R.drawable.map_fight_hero, R.drawable.map_fight_monster, R.drawable.map_fight_reid,
                R.drawable.map_walk_shopping, R.drawable.map_walk_sleep_intown, R.drawable.map_fight_training, R.drawable.map_walk_dead, R.drawable.map_fight_dungeon,
                R.drawable.map_fight_multi };
    }

    /**
     * Maps a duel icon index to a spriteIds index; e.g. duel index 2 picks spriteIds[13].
     */
    private static final int[] fightSpriteIndexes;
    static {
        fightSpriteIndexes = new int[] {
                7, 8, 13, 9, 10, 15, 16
        };
    }
    /**
     * Duel icon indexes above this fall back to the first entry of fightSpriteIndexes.
     */
    private static final int maxFightIndex = 7;
    private String name = "";
    private int milestone = -1;
    private boolean inCity = false;
    private String cityName = "";
    private float posX = 30;
    private float posY = 30;
    private int spriteIndex = 0;
    /**
     * A virgin hero keeps every default below, including position 30,30.
     */
    private boolean virgin = true;
    private float scale = 1;
    private int textColor = Color.WHITE;
    private float textShift = 0;
    /**
     * Multiplied by the drawn sprite height and added to posY; the default -0.5 lifts the sprite
     * by half its height.
     */
    private float heroShift = (float) -0.5;

    /**
     * Neighbours in the list built by insertMap.
     */
    private MapHero next = null;
    private MapHero prev = null;

    public MapHero(Hero current, Context context) {
        virgin = current.isVirgin();
        if (virgin) {
            return;
        }

        name = current.getGodName();
        inCity = current.isInCity();
        int index = 0;

        // The town branch needs both inCity and no duel; a hero in a duel goes through milestone
        // placement so it can get a fight sprite.
        if (inCity && !current.isInDuel()) {
            if (!current.getExpired()) {
                spriteIndex = 6;
                textColor = Color.YELLOW;
            } else {
                spriteIndex = 12;
                textColor = context.getResources().getColor(R.color.OFFYELLOW);
            }

            cityName = current.getLocaleDetails();
            boolean found = false;
            // Every set is scanned without stopping, so when several towns share the name the last
            // one sets the values.
            for (int i = 0; i < PhraseCache.countPhraseSetsById(context, R.string.GP_CITIES); i++) {

                if (cityName.equalsIgnoreCase(PhraseCache.getPhraseValue(context, R.string.GP_CITIES, i, R.string.MAP_TOWN))) {
                    milestone = Hero.parseIntSafe(PhraseCache.getPhraseValue(context, R.string.GP_CITIES, i, R.string.MAP_MILESTONE));
                    posX = Hero.parseIntSafe(PhraseCache.getPhraseValue(context, R.string.GP_CITIES, i, R.string.MAP_X));
                    posY = Hero.parseIntSafe(PhraseCache.getPhraseValue(context, R.string.GP_CITIES, i, R.string.MAP_Y));
                    // The icon offset is halved into heroShift; the scale percent becomes a factor
                    // capped at 1, e.g. 80 gives 0.8 and 150 gives 1.
                    heroShift = Hero.parseIntSafe(PhraseCache.getPhraseValue(context, R.string.GP_CITIES, i, R.string.MAP_ICONPOS_Y)) * (float) 0.5;
                    scale = (Hero.parseIntSafe(PhraseCache.getPhraseValue(context, R.string.GP_CITIES, i, R.string.MAP_SCALE_PERCENT))) / (float) 100;
                    if (scale > 1)
                        scale = 1;
                    found = true;
                }
            }
            // An unknown town falls back to the first city set's coordinates at full scale and
            // milestone 0, with heroShift left at its default.
            if (!found) {
                milestone = 0;
                Log.w("MapHero", "Could not find city: " + cityName);
                posX = Hero.parseIntSafe(PhraseCache.getPhraseValue(context, R.string.GP_CITIES, 0, R.string.MAP_X));
                posY = Hero.parseIntSafe(PhraseCache.getPhraseValue(context, R.string.GP_CITIES, 0, R.string.MAP_Y));
                scale = 1;
            }

        } else {
            milestone = Hero.parseIntSafe(current.getLocaleDetails());
            int prevIndex = 0;
            int nextIndex = 0;
            // Leaves prevIndex at the last set whose milestone is below the hero's and nextIndex
            // one past it, clamped to the last set; with no smaller milestone both stay 0.
            for (int i = 0; i < PhraseCache.countPhraseSetsById(context, R.string.GP_CITIES); i++) {
                if (milestone > Hero.parseIntSafe(PhraseCache.getPhraseValue(context, R.string.GP_CITIES, i, R.string.MAP_MILESTONE))) {
                    prevIndex = i;
                    nextIndex = i + 1;
                    if (nextIndex > (PhraseCache.countPhraseSetsById(context, R.string.GP_CITIES) - 1)) {
                        nextIndex = prevIndex;
                    }
                }
            }

            scale = (Hero.parseIntSafe(PhraseCache.getPhraseValue(context, R.string.GP_CITIES, prevIndex, R.string.MAP_SCALE_PERCENT))) / (float) 100;
            if (scale > 1)
                scale = 1;

            float prevPosX = Hero.parseIntSafe(PhraseCache.getPhraseValue(context, R.string.GP_CITIES, prevIndex, R.string.MAP_X));
            float prevPosY = Hero.parseIntSafe(PhraseCache.getPhraseValue(context, R.string.GP_CITIES, prevIndex, R.string.MAP_Y));
            float nextPosX = Hero.parseIntSafe(PhraseCache.getPhraseValue(context, R.string.GP_CITIES, nextIndex, R.string.MAP_X));
            float nextPosY = Hero.parseIntSafe(PhraseCache.getPhraseValue(context, R.string.GP_CITIES, nextIndex, R.string.MAP_Y));
            float prevMilestone = Hero.parseIntSafe(PhraseCache.getPhraseValue(context, R.string.GP_CITIES, prevIndex, R.string.MAP_MILESTONE));
            float nextMilestone = Hero.parseIntSafe(PhraseCache.getPhraseValue(context, R.string.GP_CITIES, nextIndex, R.string.MAP_MILESTONE));

            float ratio = 1;
            // Equal milestones, as when both indexes point at one city, keep ratio 1 and avoid
            // dividing by zero. Example: prev milestone 10 at X 100, next 30 at X 200, hero at 20
            // gives ratio 0.5 and X 150.
            if (prevMilestone != nextMilestone) {
                ratio = (((float) milestone - prevMilestone) / (nextMilestone - prevMilestone));
            }

            posX = prevPosX + ratio * (nextPosX - prevPosX);
            posY = prevPosY + ratio * (nextPosY - prevPosY);

            // States are checked in this order, so a dead hero shows the dead sprite even while in
            // a duel or a trader tent.
            if ((current.isFullInfo()) && (current.getIntHealth() == 0)) {
                spriteIndex = 14;
                textColor = context.getResources().getColor(R.color.BROWN_IN);
            } else if (current.checkTraderTent(context)) {
                spriteIndex = 11;
                textColor = context.getResources().getColor(R.color.LIGHTBLUE);
            } else if (current.isInDuel()) {
                // An index above maxFightIndex or past the table leaves index 0, and so sprite 7.
                if (current.getDuelIconIndex(context) <= maxFightIndex) {
                    int duelIndex = current.getDuelIconIndex(context);
                    if (duelIndex < fightSpriteIndexes.length) {
                        index = duelIndex;
                    }
                }
                spriteIndex = fightSpriteIndexes[index];
                textColor = Color.RED;
            } else if (current.getExpired()) {
                spriteIndex = 5;
                textColor = context.getResources().getColor(R.color.OFFWHITE);
            } else if (inCity) {
                spriteIndex = 6;
                textColor = Color.YELLOW;
            } else if (current.getDirection() != 0) {
                // The axis with the larger gap between the two cities picks horizontal or vertical
                // sprites. Direction 1 gives index 1 when the next city is not further left (or
                // up), any other non-zero direction gives index 1 when it is; e.g. direction 1
                // with the next city further left gives index 0 and sprite 1.
                if (Math.abs(prevPosX - nextPosX) >= Math.abs(prevPosY - nextPosY)) {
                    int westOut = (nextPosX < prevPosX) ? 1 : 0;
                    if (current.getDirection() == 1) {
                        if (westOut == 0) {
                            index = 1;
                        }
                    } else {
                        index = westOut;
                    }
                    spriteIndex = index != 0 ? 2 : 1;
                } else {
                    int nortOut = (nextPosY < prevPosY) ? 1 : 0;
                    if (current.getDirection() == 1) {
                        if (nortOut == 0) {
                            index = 1;
                        }
                    } else {
                        index = nortOut;
                    }
                    // Vertical result: index 1 picks sprite 3, index 0 sprite 4.
                    spriteIndex = index != 0 ? 3 : 4;
                }

            } else {
                // With direction 0 index is still 0 here, giving sprite 0.
                spriteIndex = index;
            }
        }

        Random rand = new Random();
        // Jitters each coordinate by a uniform amount in [-10, 10) times the map scale, so markers
        // at one spot do not land exactly on top of each other.
        posX += rand.nextFloat() * 20 * MapRenderer.computeScale(context) - 10 * MapRenderer.computeScale(context);
        posY += rand.nextFloat() * 20 * MapRenderer.computeScale(context) - 10 * MapRenderer.computeScale(context);
        int id = MapHero.spriteIds[spriteIndex];

        float resizeFactor = scale * MapRenderer.computeScale(context);
        int imageHeight = 0;

        // inJustDecodeBounds reads only the resource's dimensions without allocating a bitmap,
        // which is all the height offset needs.
        BitmapFactory.Options imageRatioOptions = new BitmapFactory.Options();
        imageRatioOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), id, imageRatioOptions);

        imageHeight = imageRatioOptions.outHeight;

        // Example: a 40-pixel sprite with scale 1, map scale 1 and heroShift -0.5 moves up by 20.
        posY += imageHeight * resizeFactor * heroShift;
    }

    public final float getScale() {
        return (scale);
    }

    /**
     * A marker with a higher milestone than this one is linked in before it and returned as the
     * new head; otherwise it is passed down the list and appended at the tail, so equal milestones
     * keep insertion order. Callers must keep the returned node as head: 50→30 plus 40 gives
     * 50→40→30 and returns 50.
     */
    public final MapHero insertMap(MapHero iconToAdd) {
        if (iconToAdd.milestone > this.milestone) {
            iconToAdd.prev = this.prev;
            iconToAdd.next = this;

            if (this.prev != null)
                this.prev.next = iconToAdd;
            this.prev = iconToAdd;

            return (iconToAdd);
        } else if (this.next == null) {
            iconToAdd.next = this.next;
            iconToAdd.prev = this;

            if (this.next != null)
                this.next.prev = iconToAdd;
            this.next = iconToAdd;
        } else {
            this.next.insertMap(iconToAdd);
        }
        return (this);
    }

    public final void unpile(Context context) {
        MapHero current = this;

        while (current.next != null) {
            float resizeFactor = MapRenderer.computeScale(context);
            // Only adjacent pairs are compared, using horizontal distance in screen units.
            float delta = (current.next.posX - current.posX) * resizeFactor;


            String name;
            float scale;
            // The label measured is that of whichever marker lies further left, at its own scale.
            if (delta < 0) {
                delta = delta * (-1);
                name = current.next.name;
                scale = current.next.scale;
            } else {
                name = current.name;
                scale = current.scale;
            }

            // An empty name is measured as three dashes.
            if ((name == null) || (name.equals("")))
                name = "---";

            Paint p = MapRenderer.createTextPaint(resizeFactor * scale);
            float allowed = p.measureText(name);

                // When the labels overlap horizontally and the markers are closer vertically than
                // one scaled 30-unit line, the next label is offset from the current one. Shifts
                // build up along the chain: with map scale 1, scale 1, current at y 100 with shift
                // 0 and next at y 110, the next shift becomes 0 + 30 + 10 = 40.
                if (delta < allowed) {
                    if ((Math.abs(current.posY - current.next.posY)) * resizeFactor < scale * (30 * resizeFactor)) {
                        current.next.textShift = current.textShift + 30 * resizeFactor * current.scale - (current.posY - current.next.posY) * resizeFactor;
                    }
                }

            current = current.next;
        }
    }

    public final String getName() {
        return name;
    }

    public final float getX() {
        return posX;
    }

    public final float getY() {
        return posY;
    }

    public final int getTextColor() {
        return textColor;
    }

    public final int getSpriteId() {
        return spriteIds[spriteIndex];
    }

    public final float getTextShift() {
        return textShift;
    }

    public final MapHero getNext() {
        return next;
    }

    @Override
	public final String toString() {
        return "MapHero [GodName=" + name + ", ActualMilestone="
                + milestone + ", inCity=" + inCity + ", CityName="
                + cityName + ", X=" + posX + ", Y=" + posY + ", Direction="
                + spriteIndex + ", Virgin=" + virgin + ", Scale=" + scale
                + ", TextColor=" + textColor + ", TextShift=" + textShift
                + ", HeroShift=" + heroShift + "]";
    }
}
