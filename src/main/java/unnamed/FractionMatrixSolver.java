/*
 * Works on a grid of Fraction entries and computes one value per column from it. reduceRows brings
 * the matrix to reduced row echelon form by Gauss-Jordan elimination, swapping rows to find pivots
 * and stopping early when Resources.cancelled is set. solve then seeds each column's value with
 * the LCM of that column's denominators and back-substitutes through rows with a leading 1. It
 * also groups connected non-zero cells and divides each group's values by their common divisor.
 * isPositive reports whether every resulting numerator is above zero.
 */
package unnamed;

import SeldeNor.Resources;

public final class FractionMatrixSolver extends Fraction
{
	Fraction[][] matrix;
	Fraction[] solution;
	private Fraction[] workRow;
	int cols, rows;
	private int pivotCount;
	private int[][] pivotFlags;
	private long[] rowScale;
	boolean degenerate, initialized;
	private boolean[] visited;
	private long[] colMultipliers, colDenominators, colSums, rowSums;

	/**
	 * rows and params fix the grid size for the object's lifetime; every matrix, solution and work
	 * cell starts as a 0/1 Fraction, so package code can set num and den directly.
	 */
	public FractionMatrixSolver(int rows, int params)
	{
		this.matrix = new Fraction[rows][params];

		this.rows = rows;
		this.cols = params;

		int i, j;

		for (i = 0; i < rows; i++)
		{
			for (j = 0; j < params; j++)
				this.matrix[i][j] = new Fraction();
		}
		this.solution = new Fraction[params];

		for (i = 0; i < this.solution.length; i++)
			this.solution[i] = new Fraction();

		this.rowScale = new long[params];

		for (i = 0; i < this.rowScale.length; i++)
			this.rowScale[i] = 0;

		this.workRow = new Fraction[params];

		for (i = 0; i < this.workRow.length; i++)
			this.workRow[i] = new Fraction();

		this.pivotFlags = new int[rows][params];

		for (i = 0; i < rows; i++)
		{
			for (j = 0; j < params; j++)
				this.pivotFlags[i][j] = 0;
		}
		this.degenerate = false;

		this.visited = new boolean[params];

		for (i = 0; i < params; i++)
			this.visited[i] = false;

		this.colMultipliers = new long[params];

		for (i = 0; i < params; i++)
			this.colMultipliers[i] = 1;

		this.colDenominators = new long[params];

		for (i = 0; i < params; i++)
			this.colDenominators[i] = 1;

		this.colSums = new long[params];

		for (i = 0; i < params; i++)
			this.colSums[i] = 0;

		this.rowSums = new long[params];

		for (i = 0; i < params; i++)
			this.rowSums[i] = 0;

		this.initialized = true;
	}

	public final boolean isPositive()
	{
		int i;
		for (i = 0; i < this.cols; i++)
		{
			if (this.solution[i].num <= 0)
				return false;
		}
		return true;
	}

	public final void reduceRows()
	{
		int i;
		if (0 < this.rows)
		{
			int pivotRow, currentRow = 0;
			for (i = 0; i < this.cols; i++)
			{
				// stop when the calculation was cancelled
				if (Resources.cancelled)
					return;

				boolean ok = true;

				// clearIfZero returns true for a zero entry and normalises it to 0/1; a zero here
				// means a lower row must be swapped up before this column can pivot.
				if (this.matrix[currentRow][i].clearIfZero())
				{
					// look for a lower row with a non-zero entry in this column and swap it up
					pivotRow = currentRow + 1;
					ok = false;

					if (pivotRow < this.rows)
					{
						while (!ok)
						{
							if (!this.matrix[pivotRow][i].clearIfZero())
							{
								int j;
								for (j = 0; j < this.cols; j++)
								{
									Fraction f = new Fraction(this.matrix[currentRow][j].num, this.matrix[currentRow][j].den);

									this.matrix[currentRow][j].num = this.matrix[pivotRow][j].num;
									this.matrix[currentRow][j].den = this.matrix[pivotRow][j].den;

									this.matrix[pivotRow][j].num = f.num;
									this.matrix[pivotRow][j].den = f.den;
								}
								ok = true;
							}
							pivotRow++;

							if (pivotRow >= this.rows)
								break;
						}
					}
				}
				if (!ok)
				{
					// With no pivot in this column the row index steps back, so the increment
					// below leaves it unchanged and the same row is tried against the next column.
					currentRow--;
				}
				else
				{
					Fraction ff = new Fraction(this.matrix[currentRow][i].num, this.matrix[currentRow][i].den);

					// divide the pivot row by the pivot
					int j;
					// Multiplying by the pivot copy's den/num divides the row by the pivot,
					// turning the pivot into 1; ff is a copy because the pivot cell itself changes
					// partway through the loop.
					for (j = 0; j < this.cols; j++)
					{
						Fraction f = this.matrix[currentRow][j];
						f.num *= ff.den;
						f.den *= ff.num;
						f.reduce();
					}

					// eliminate this column from all other rows
					for (j = 0; j < this.rows; j++)
					{
						if (j != currentRow)
						{
							Fraction factor = new Fraction(this.matrix[j][i].num, this.matrix[j][i].den);
							// factor is the negated entry in the pivot column, so adding factor
							// times the pivot row, whose pivot is now 1, drives that entry to
							// zero.
							factor.multiply(new Fraction(-1, 1));

							int k;
							for (k = 0; k < this.cols; k++)
							{
								Fraction f3 = new Fraction(this.matrix[currentRow][k].num, this.matrix[currentRow][k].den);

								f3.multiply(factor);

								this.matrix[j][k].num = this.matrix[j][k].num * f3.den + f3.num * this.matrix[j][k].den;

								this.matrix[j][k].den = this.matrix[j][k].den * f3.den;

								this.matrix[j][k].reduce();
							}
						}
					}
				}
				currentRow++;

				if (currentRow >= this.rows)
					break;
			}
		}
	}

	public final void solve(boolean simplify, boolean shortOutput)
	{
		int i, j;
		for (j = 0; j < this.cols; j++)
		{
			this.colMultipliers[j] = 1;

			long d = 1;
			for (i = 0; i < this.rows; i++)
			{
				if (Resources.cancelled)
					return;

				this.matrix[i][j].reduce();

				// Each column is seeded with the LCM of its denominators, e.g. entries 1/2 and 1/3
				// give 6.
				d = lcm(d, this.matrix[i][j].den);
			}

			this.solution[j] = new Fraction(d, 1);
		}

		// currentVar lives outside the row loop, so it keeps the first column after any row's
		// pivot that holds a non-zero entry; degenerate is set when such an entry appears in a
		// different column.
		int currentVar = -1;
		int idx;
		for (idx = 0; idx < this.rows; idx++)
		{
			Fraction coeff = new Fraction(1, 1);
			Fraction sum = new Fraction(0, 1);
			int pivotVar = -1;

			for (j = 0; j < this.cols; j++)
			{
				// Only columns after the row's leading 1 contribute: sum subtracts solution[j]
				// times the entry. Row [1, -1/2] with seeds 1 and 2 gives sum 0 - (2 · -1/2) = 1,
				// so the solution becomes (1, 2).
				if (pivotVar >= 0)
				{
					coeff = new Fraction(this.solution[j].num, this.solution[j].den);

					coeff.multiply(this.matrix[idx][j]);

					sum.num = sum.num * coeff.den - coeff.num * sum.den;
					sum.den = sum.den * coeff.den;

					sum.reduce();
				}
				if (!this.matrix[idx][j].clearIfZero())
				{
					if (pivotVar >= 0)
					{
						if (currentVar == -1)
						{
							currentVar = j;
						}
					}
				}
				if (!this.matrix[idx][j].clearIfZero())
				{
					if (pivotVar >= 0)
					{
						if (currentVar >= 0)
						{
							if (currentVar != j)
							{
								this.degenerate = true;
							}
						}
					}
				}

				this.matrix[idx][j].reduce();

				if (this.matrix[idx][j].num == 1 && this.matrix[idx][j].den == 1 && pivotVar < 0)
					pivotVar = j;
			}
			if (pivotVar >= 0)
			{
				this.solution[pivotVar] = new Fraction(sum.num, sum.den);
			}
		}
		
		// group the connected non-zero entries of the matrix:
		
		this.pivotCount = 0;

		int k;
		for (j = 0; j < this.rows; j++)
		{
			for (k = 0; k < this.cols; k++)
			{
				this.pivotFlags[j][k] = 0;
			}
		}

		// Each pass finds the first unflagged non-zero cell and floods its group with the next
		// number through markPivot. The loop ends on the first pass that finds none, leaving
		// pivotCount as the number of groups.
		int pivotVal = 1;
		boolean found;
		
		do
		{
			found = false;

			for (j = 0; j < this.rows && !found; j++)
			{
				for (k = 0; k < this.cols && !found; k++)
				{
					if (this.pivotFlags[j][k] == 0 && !this.matrix[j][k].clearIfZero())
					{
						this.pivotCount = pivotVal;

						this.markPivot(j, k, pivotVal);

						found = true;
					}
				}
			}
			pivotVal++;
		} while (found);

		// divide the values of each group by their common divisor

		if (1 <= this.pivotCount)
		{
			for (pivotVal = 1; pivotVal <= this.pivotCount; pivotVal++)
			{
				// factor starts at -1 as unset. The first cell of the group in each column counts
				// once: the first sets factor and later ones fold in by gcd while factor is above
				// 1. Values 4 and 6 give factor 2 and become 2 and 3.
				long factor = -1;

				for (j = 0; j < this.cols; j++)
				{
					for (k = 0; k < this.rows; k++)
					{
						if (this.pivotFlags[k][j] == pivotVal && factor > 1)
							factor = this.gcd(factor, this.solution[j].num);

						if (this.pivotFlags[k][j] == pivotVal && factor < 0)
							factor = this.solution[j].num;

						if (this.pivotFlags[k][j] == pivotVal)
							break;
					}
				}
				for (j = 0; j < this.cols; j++)
				{
					for (k = 0; k < this.rows; k++)
					{
						if (this.pivotFlags[k][j] == pivotVal)
						{
							if (factor > 1)
								this.solution[j].num /= factor;

							break;
						}
					}
				}
			}
		}
	}


	/**
	 * Recursive flood fill: from each cell it moves to the nearest unflagged non-zero cell right,
	 * left, below and above, so cells linked through shared rows or columns share one flag.
	 */
	private void markPivot(int row, int col, int pivotVal)
	{
		this.pivotFlags[row][col] = pivotVal;
		int k;

		for (k = col + 1; k < this.cols; k++)
		{
			if (this.pivotFlags[row][k] == 0 && !this.matrix[row][k].clearIfZero())
			{
				this.markPivot(row, k, pivotVal);
				break;
			}
		}
		for (k = col - 1; k >= 0; k--)
		{
			if (this.pivotFlags[row][k] == 0 && !this.matrix[row][k].clearIfZero())
			{
				this.markPivot(row, k, pivotVal);
				break;
			}
		}
		for (k = row + 1; k < this.rows; k++)
		{
			if (this.pivotFlags[k][col] == 0 && !this.matrix[k][col].clearIfZero())
			{
				this.markPivot(k, col, pivotVal);
				break;
			}
		}
		for (k = row - 1; k >= 0; k--)
		{
			if (this.pivotFlags[k][col] == 0 && !this.matrix[k][col].clearIfZero())
			{
				this.markPivot(k, col, pivotVal);
				break;
			}
		}
	}

	/**
	 * Takes absolute values, collects the shared factor by repeated trial division and returns a·b
	 * divided by it. lcm(4, 6): common is 2, result 24/2 = 12. A zero argument gives 0.
	 */
	private static long lcm(long a, long b)
	{
		if (a < 0)
			a *= -1;

		if (b < 0)
			b *= -1;

		long min;

		if (a > b)
			min = b;
		else
			min = a;

		long x = a, y = b, common;

		if (2 <= min)
		{
			long f = 2;
			common = 1;

			while (true)
			{
				if ((x % f) == 0)
				{
					if ((y % f) == 0)
					{
						common *= f;
						x /= f;
						y /= f;

						min /= f;

						f = 1;
					}
				}
				f++;

				if (f > min)
					break;
			}
		}
		else
			common = 1;

		if (common == 0)
			return 0;

		return (a * b) / common;
	}

	/**
	 * Derives the gcd as |a·b| / lcm(a, b), e.g. 24/12 = 2 for 4 and 6; when lcm is 0 the divisor
	 * becomes 1, so the result is 0.
	 */
	private long gcd(long a, long b)
	{
		long prod = a * b;
		
		if (prod < 0)
			prod *= -1;

		long vv = lcm(a, b);

		if (vv == 0)
			vv = 1;

		return prod / vv;
	}
}
