/*
 * Holds a rational number as a long numerator and denominator and keeps it in lowest terms. The
 * two-argument constructor and multiply both end with reduce. reduce strips the signs, divides out
 * shared factors by trial division, then puts the sign on the numerator and turns any zero into
 * 0/1.
 */
package unnamed;

public class Fraction
{
	long num, den;

	public Fraction()
	{
		this.num = 0;
		this.den = 1;
	}

	public Fraction(long numerator, long denominator)
	{
		this.num = numerator;
		this.den = denominator;

		reduce();
	}

	public final void reduce()
	{
		long s1 = 1;
		
		long s2 = 1;
		
		if (this.num < 0)
			s1 = -1;

		if (this.den < 0)
			s2 = -1;

		this.num *= s1;
		this.den *= s2;

		long n = this.num, d = this.den, min;

		if (n < d)
			min = n;
		else
			min = d;

		if (min >= 2)
		{
			long i = 2;
			while (true)
			{
				if ((n % i) == 0)
				{
					if ((d % i) == 0)
					{
						this.num /= i;
						this.den /= i;

						if (this.num < this.den)
							min = this.num;
						else
							min = this.den;

						d = this.den;
						n = this.num;

						// Restarting the divisor at 2 after each shared factor catches repeated
						// factors: 12/18 becomes 6/9 by 2, then 2/3 by 3.
						i = 1;
					}
				}
				i++;

				if (i > min)
					break;
			}
		}
		this.num *= s1;
		this.den *= s2;

		if (this.num == 0)
			this.den = 1;

		if (this.den < 0)
		{
			this.num *= -1;
			this.den *= -1;
		}
	}

	
	public final void multiply(Fraction f)
	{
		this.num *= f.num;
		this.den *= f.den;

		reduce();
	}

	public final boolean clearIfZero()
	{
		if (this.num == 0)
		{
			this.den = 1;
			return true;
		}
		return false;
	}
}
