/*
 * Holds an integer id with three float values copied into a new three-element array.
 */
package prirelor.gmmp.widgets;

class ColorTriple
{
    public float[] values;
    public int id;

    public ColorTriple(int id, float first, float second, float third)
    {
        this.values = new float[3];
        this.id = id;

        this.values[0] = first;
        this.values[1] = second;
        this.values[2] = third;
    }
}
