/*
 * Holds four activity counters for one grid cell, keyed by the cell's corner x and z. Counters
 * start at zero and each increment call adds exactly one.
 */
package com.renlero;

public class ChunkData {
    private int x, z;
    private int movement;
    private int build;
    private int mine;
    private int pvp;

    public ChunkData(int x, int z) {
        this.x = x;
        this.z = z;
        this.movement = 0;
        this.build = 0;
        this.mine = 0;
        this.pvp = 0;
    }

    public void incrementMovement() { movement++; }
    public void incrementBuild() { build++; }
    public void incrementMine() { mine++; }
    public void incrementPvp() { pvp++; }

    public int getX() { return x; }
    public int getZ() { return z; }
    public int getMovement() { return movement; }
    public int getBuild() { return build; }
    public int getMine() { return mine; }
    public int getPvp() { return pvp; }

    /**
     * The total is the plain sum of the four counters, so every kind of activity counts equally.
     */
    public int getTotalActivity() {
        return movement + build + mine + pvp;
    }
}
