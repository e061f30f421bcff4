/*
 * Allocates working arrays sized from a FractionMatrixSolver configuration and fills them in the
 * constructor. There is one gap per pair of adjacent rows, and one weight, lower bound, upper
 * bound and active flag per column.
 */
package unnamed;

import java.util.Random;

public final class Sampler {
    private FractionMatrixSolver config;
    private double[] gaps;
    private double[] weights;
    private double[] lowerBounds;
    private double[] upperBounds;
    private boolean[] active;
    
    /**
     * config must be non-null with rows of at least 1; zero rows gives gaps a negative length and
     * construction throws NegativeArraySizeException.
     */
    Sampler(FractionMatrixSolver config, int stepViewCount) {
        new Random();
        this.config = config;
        
        new ElementTable();
        
        // one gap per pair of adjacent rows
        gaps = new double[this.config.rows - 1];
        for (int i = 0, len = (this.config.rows - 1); i < len; i++) {
            gaps[i] = 0.0;
        }
        
        weights = new double[this.config.cols];
        for (int i = 0, len = this.config.cols; i < len; i++) {
            weights[i] = 0.0;
        }
        
        // prepare the lower bounds
        lowerBounds = new double[this.config.cols];
        // Lower and upper bounds both start at -1.e200 for every column.
        for (int i = 0, len = this.config.cols; i < len; i++) {
            lowerBounds[i] = -1.e200;
        }
        
        // prepare the upper bounds
        upperBounds = new double[this.config.cols];
        for (int i = 0, len = this.config.cols; i < len; i++) {
            upperBounds[i] = -1.e200;
        }
        
        // every column starts out active
        active = new boolean[this.config.cols];
        for (int i = 0, len = this.config.cols; i < len; i++) {
            active[i] = true;
        }
    }
}
