/*
 * Supplies cheap approximations of square root, sine and cosine, plus small absolute-value and
 * squaring helpers. Cosine calls pass through all three trigonometric methods: my_cos shifts the
 * angle a quarter turn and folds it below ONE_PI, my_sin folds once more and fixes the sign, and
 * mx_sin evaluates a two-stage polynomial. The trigonometric methods are static, while my_abs,
 * my_pow, my_powInt and my_sqrt are instance methods and need a MyMath object. my_sqrt works on
 * the raw bit pattern of a float instead of calling the library.
 */
package com.weltaria.jtpano.utils;

public class MyMath {
	static float fast_atan_table[] = new float[]{
			(float)0.000000e+00, (float)3.921549e-03, (float)7.842976e-03, (float)1.176416e-02,
			(float)1.568499e-02, (float)1.960533e-02, (float)2.352507e-02, (float)2.744409e-02,
			(float)3.136226e-02, (float)3.527947e-02, (float)3.919560e-02, (float)4.311053e-02,
			(float)4.702413e-02, (float)5.093629e-02, (float)5.484690e-02, (float)5.875582e-02,
			(float)6.266295e-02, (float)6.656816e-02, (float)7.047134e-02, (float)7.437238e-02,
			(float)7.827114e-02, (float)8.216752e-02, (float)8.606141e-02, (float)8.995267e-02,
			(float)9.384121e-02, (float)9.772691e-02, (float)1.016096e-01, (float)1.054893e-01,
			(float)1.093658e-01, (float)1.132390e-01, (float)1.171087e-01, (float)1.209750e-01,
			(float)1.248376e-01, (float)1.286965e-01, (float)1.325515e-01, (float)1.364026e-01,
			(float)1.402496e-01, (float)1.440924e-01, (float)1.479310e-01, (float)1.517652e-01,
			(float)1.555948e-01, (float)1.594199e-01, (float)1.632403e-01, (float)1.670559e-01,
			(float)1.708665e-01, (float)1.746722e-01, (float)1.784728e-01, (float)1.822681e-01,
			(float)1.860582e-01, (float)1.898428e-01, (float)1.936220e-01, (float)1.973956e-01,
			(float)2.011634e-01, (float)2.049255e-01, (float)2.086818e-01, (float)2.124320e-01,
			(float)2.161762e-01, (float)2.199143e-01, (float)2.236461e-01, (float)2.273716e-01,
			(float)2.310907e-01, (float)2.348033e-01, (float)2.385093e-01, (float)2.422086e-01,
			(float)2.459012e-01, (float)2.495869e-01, (float)2.532658e-01, (float)2.569376e-01,
			(float)2.606024e-01, (float)2.642600e-01, (float)2.679104e-01, (float)2.715535e-01,
			(float)2.751892e-01, (float)2.788175e-01, (float)2.824383e-01, (float)2.860514e-01,
			(float)2.896569e-01, (float)2.932547e-01, (float)2.968447e-01, (float)3.004268e-01,
			(float)3.040009e-01, (float)3.075671e-01, (float)3.111252e-01, (float)3.146752e-01,
			(float)3.182170e-01, (float)3.217506e-01, (float)3.252758e-01, (float)3.287927e-01,
			(float)3.323012e-01, (float)3.358012e-01, (float)3.392926e-01, (float)3.427755e-01,
			(float)3.462497e-01, (float)3.497153e-01, (float)3.531721e-01, (float)3.566201e-01,
			(float)3.600593e-01, (float)3.634896e-01, (float)3.669110e-01, (float)3.703234e-01,
			(float)3.737268e-01, (float)3.771211e-01, (float)3.805064e-01, (float)3.838825e-01,
			(float)3.872494e-01, (float)3.906070e-01, (float)3.939555e-01, (float)3.972946e-01,
			(float)4.006244e-01, (float)4.039448e-01, (float)4.072558e-01, (float)4.105574e-01,
			(float)4.138496e-01, (float)4.171322e-01, (float)4.204054e-01, (float)4.236689e-01,
			(float)4.269229e-01, (float)4.301673e-01, (float)4.334021e-01, (float)4.366272e-01,
			(float)4.398426e-01, (float)4.430483e-01, (float)4.462443e-01, (float)4.494306e-01,
			(float)4.526070e-01, (float)4.557738e-01, (float)4.589307e-01, (float)4.620778e-01,
			(float)4.652150e-01, (float)4.683424e-01, (float)4.714600e-01, (float)4.745676e-01,
			(float)4.776654e-01, (float)4.807532e-01, (float)4.838312e-01, (float)4.868992e-01,
			(float)4.899573e-01, (float)4.930055e-01, (float)4.960437e-01, (float)4.990719e-01,
			(float)5.020902e-01, (float)5.050985e-01, (float)5.080968e-01, (float)5.110852e-01,
			(float)5.140636e-01, (float)5.170320e-01, (float)5.199904e-01, (float)5.229388e-01,
			(float)5.258772e-01, (float)5.288056e-01, (float)5.317241e-01, (float)5.346325e-01,
			(float)5.375310e-01, (float)5.404195e-01, (float)5.432980e-01, (float)5.461666e-01,
			(float)5.490251e-01, (float)5.518738e-01, (float)5.547124e-01, (float)5.575411e-01,
			(float)5.603599e-01, (float)5.631687e-01, (float)5.659676e-01, (float)5.687566e-01,
			(float)5.715357e-01, (float)5.743048e-01, (float)5.770641e-01, (float)5.798135e-01,
			(float)5.825531e-01, (float)5.852828e-01, (float)5.880026e-01, (float)5.907126e-01,
			(float)5.934128e-01, (float)5.961032e-01, (float)5.987839e-01, (float)6.014547e-01,
			(float)6.041158e-01, (float)6.067672e-01, (float)6.094088e-01, (float)6.120407e-01,
			(float)6.146630e-01, (float)6.172755e-01, (float)6.198784e-01, (float)6.224717e-01,
			(float)6.250554e-01, (float)6.276294e-01, (float)6.301939e-01, (float)6.327488e-01,
			(float)6.352942e-01, (float)6.378301e-01, (float)6.403565e-01, (float)6.428734e-01,
			(float)6.453808e-01, (float)6.478788e-01, (float)6.503674e-01, (float)6.528466e-01,
			(float)6.553165e-01, (float)6.577770e-01, (float)6.602282e-01, (float)6.626701e-01,
			(float)6.651027e-01, (float)6.675261e-01, (float)6.699402e-01, (float)6.723452e-01,
			(float)6.747409e-01, (float)6.771276e-01, (float)6.795051e-01, (float)6.818735e-01,
			(float)6.842328e-01, (float)6.865831e-01, (float)6.889244e-01, (float)6.912567e-01,
			(float)6.935800e-01, (float)6.958943e-01, (float)6.981998e-01, (float)7.004964e-01,
			(float)7.027841e-01, (float)7.050630e-01, (float)7.073330e-01, (float)7.095943e-01,
			(float)7.118469e-01, (float)7.140907e-01, (float)7.163258e-01, (float)7.185523e-01,
			(float)7.207701e-01, (float)7.229794e-01, (float)7.251800e-01, (float)7.273721e-01,
			(float)7.295557e-01, (float)7.317307e-01, (float)7.338974e-01, (float)7.360555e-01,
			(float)7.382053e-01, (float)7.403467e-01, (float)7.424797e-01, (float)7.446045e-01,
			(float)7.467209e-01, (float)7.488291e-01, (float)7.509291e-01, (float)7.530208e-01,
			(float)7.551044e-01, (float)7.571798e-01, (float)7.592472e-01, (float)7.613064e-01,
			(float)7.633576e-01, (float)7.654008e-01, (float)7.674360e-01, (float)7.694633e-01,
			(float)7.714826e-01, (float)7.734940e-01, (float)7.754975e-01, (float)7.774932e-01,
			(float)7.794811e-01, (float)7.814612e-01, (float)7.834335e-01, (float)7.853983e-01,
			(float)7.853983e-01
	};
	/**
	 * Float constant used by both my_sin and my_cos for their fold tests, so changing it moves
	 * both fold points together; it is widened to double wherever it meets a double argument.
	 */
	static float ONE_PI = 3.1415926535f;
	float fast_atan2(float y, float x) {
		return 0;
	}
	float my_atan2(float y, float x) {
		return fast_atan2(y,x);
	}
	static float fast_powInt_table[] = new float[]{
			0, 1, 4, 9,
			16, 36, 49, 64,
			81, 100, 144, 169,
			196, 225, 256, 324,
			361, 400, 441, 484,
			576, 625, 676, 729,
			784, 900, 961, 1024,
			1089, 1156, 1296, 1369,
			1444, 1521, 1600, 1764,
			1849, 1936, 2025, 2116,
			2304, 2401, 2500, 2601,
			2704, 2916, 3025, 3136,
			3249, 3364, 3600, 3721,
			3844, 3969, 4096, 4356,
			4489, 4624, 4761, 4900,
			5184, 5329, 5476, 5625,
			5776, 6084, 6241, 6400,
			6561, 6724, 7056, 7225,
			7396, 7569, 7744, 8100,
			8281, 8464, 8649, 8836,
			9216, 9409, 9604, 9801,
			10000, 10404, 10609, 10816,
			11025, 11236, 11664, 11881,
			12100, 12321, 12544, 12996,
			13225, 13456, 13689, 13924,
			14400, 14641, 14884, 15129,
			15376, 15876, 16129, 16384,
			16641, 16900, 17424, 17689,
			17956, 18225, 18496, 19044,
			19321, 19600, 19881, 20164,
			20736, 21025, 21316, 21609,
			21904, 22500, 22801, 23104,
			23409, 23716, 24336, 24649,
			24964, 25281, 25600, 26244,
			26569, 26896, 27225, 27556,
			28224, 28561, 28900, 29241,
			29584, 30276, 30625, 30976,
			31329, 31684, 32400, 32761,
			33124, 33489, 33856, 34596,
			34969, 35344, 35721, 36100,
			36864, 37249, 37636, 38025,
			38416, 39204, 39601, 40000,
			40401, 40804, 41616, 42025,
			42436, 42849, 43264, 44100,
			44521, 44944, 45369, 45796,
			46656, 47089, 47524, 47961,
			48400, 49284, 49729, 50176,
			50625, 51076, 51984, 52441,
			52900, 53361, 53824, 54756,
			55225, 55696, 56169, 56644,
			57600, 58081, 58564, 59049,
			59536, 60516, 61009, 61504,
			62001, 62500, 63504, 64009,
			64516, 65025, 65536, 66564,
			67081, 67600, 68121, 68644,
			69696, 70225, 70756, 71289,
			71824, 72900, 73441, 73984,
			74529, 75076, 76176, 76729,
			77284, 77841, 78400, 79524,
			80089, 80656, 81225, 81796,
			82944, 83521, 84100, 84681,
			85264, 86436, 87025, 87616,
			88209, 88804, 90000};
	/**
	 * Negative zero passes the f >= 0.0 test and comes back as negative zero; NaN fails the test
	 * and comes back negated.
	 */
	float my_abs(float f) {
		return (f >= 0.0 ? f : -f);
	}
	/**
	 * Returns the square, e.g. my_pow(-1.5f) gives 2.25f.
	 */
	float my_pow(float a) {
		return a*a;
	}
	/**
	 * Int square that wraps around once |a| exceeds 46340, since 46341 squared is past
	 * Integer.MAX_VALUE.
	 */
	int my_powInt(int a) {
		return a*a;
	}
	/**
	 * Estimates 1/sqrt(number), refines the estimate and multiplies back by number; for 0 the
	 * estimate stays finite, so the result is 0.
	 */
	float my_sqrt(float number) {
		float x, y;
		final float f = 1.5f;

		// Each Newton step for 1/sqrt(n) needs n/2, so it is computed once here.
		x = number * 0.5f;
		// Initial guess for 1/sqrt(number), made by halving the float's raw bits, subtracting them
		// from a fixed integer and reading the result back as a float.
		y  = Float.intBitsToFloat(0x5f3759df - (Float.floatToIntBits(number) >> 1));
		// One Newton-Raphson step y = y * (1.5 - x*y*y); the repeated step below tightens the
		// estimate further, and removing either one loosens the result.
		y *= ( f - ( x * y * y ) );
		y *= ( f - ( x * y * y ) );

		return number * y;
	}
	float TWO_PI = (float) (2*Math.PI);
	/**
	 * Relies on TWO_PI being set first; both are instance fields initialised in textual order, so
	 * ANGLE_UNIT is about 0.6283 radians in every object.
	 */
	float ANGLE_UNIT = TWO_PI / 10.0f;
	/**
	 * A parabola in rad followed by a correction scaled by 0.225. Trace for rad = 1.5708: 1.5708 *
	 * (1.27323954 - 0.405284735 * 1.5708) is about 1.0000, s - 1 is near 0, so the correction
	 * factor is 1 and the result is about 1.0.
	 */
	static double mx_sin(double rad) {
	     double s;
	     // The two branches are one parabola reflected through the origin, so mx_sin(-rad) equals
	     // -mx_sin(rad).
	     if (rad < 0)
	        s =  rad * (.405284735f * rad + 1.27323954f);
	     else
	         s =  rad * (1.27323954f - .405284735f * rad);
	     // The correction is odd in s as well, so the symmetry survives into the result.
	     if (s < 0)
	         s  *=  -.225f * (s + 1) + 1;
	     else
	      s  *=  .225f * (s - 1) + 1;
	     return s;
	 }
	 //这个函数的输入参数为弧度
	static double my_sin(double rad) {
		int flag=1;
		if (rad >= ONE_PI) {
			rad -= ONE_PI;
			flag = -1;
		}
	    return mx_sin(rad)*flag;
	}
	/**
	 * Takes cosine as the sine of the angle a quarter turn later, folding and negating here when
	 * the shifted angle reaches ONE_PI. Trace: my_cos(0) calls my_sin(about 1.5708), about 1;
	 * my_cos(ONE_PI) shifts to about 4.712, folds to about 1.571 with flag -1, giving about -1.
	 */
	static double my_cos(double d) {
	    int flag=1;
		// PI is the widened float ONE_PI rather than Math.PI, so the shift and the fold test use
		// the same value as my_sin.
		double PI = ONE_PI;
	    d += PI/2;
	    if(d>=ONE_PI) {
	    	flag = -1;
	        d   -= PI;
	    }return my_sin(d)*flag;
	}
}
