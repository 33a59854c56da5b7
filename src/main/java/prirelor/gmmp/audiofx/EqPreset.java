package prirelor.gmmp.audiofx;

/**
 * Value holder for one preset; the band count is fixed at construction.
 */
public class EqPreset {
    String name;
    double preamp;
    double balance;
    double[] bands;

    public EqPreset(int numBands) {
        bands = new double[numBands];
    }

    /**
     * Set a gain for a band
     * @param index the band to set
     * @param gain its gain
     */
    public void setBand(int index, double gain) {
        // Indexes at or past the band count are ignored; a negative index still throws
        // ArrayIndexOutOfBoundsException.
        if (index < bands.length)
            bands[index] = gain;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object other) {
        // The name is not compared, so presets with equal numbers but different names are equal.
        // Gains use ==, so NaN never matches.
        if (other instanceof EqPreset) {
            EqPreset that = (EqPreset) other;
            int numBands = that.getBandCount();
            if (numBands == getBandCount() && getPreamp() == that.getPreamp()
                    && getBalance() == that.getBalance()) {
                for (int i = 0; i < numBands; i++) {
                    if (getBand(i) != that.getBand(i))
                        return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Get the number of bands for this preset
     */
    public int getBandCount() {
        return bands.length;
    }

    /**
     * Get the balance for the preset
     */
    public double getBalance() {
        return balance;
    }

    /**
     * Set the balance for the preset
     */
    public void setBalance(double balance) {
        this.balance = balance;
    }

    /**
     * Get the preamp for the preset
     */
    public double getPreamp() {
        return preamp;
    }

    /**
     * Set the preamp for the preset
     */
    public void setPreamp(double preamp) {
        this.preamp = preamp;
    }

    /**
     * Get the gain at the specified index
     * @param index 		the index of the band
     * @return 	Gain at index
     */
    public double getBand(int index)
    {
        // High out-of-range indexes read as 0.0 instead of throwing.
        if (index < bands.length)
            return bands[index];
        else
            return 0.0;
    }
}
