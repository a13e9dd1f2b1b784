/**
 * Holds one block of sixteen 32-bit words, kept in longs, and runs an 80-round compression step
 * over it. The caller loads the words with input, builds the 80-word schedule with expand, then
 * calls mix to update a five-word state array in place. The round function and constant change
 * every 20 rounds, and every sum is masked to 32 bits.
 */
public class block{


	// auxillary funcitons 

	static final long umax = (1L<<32)-1 ;
	static long f1(long b,long c,long d) {
	return ((b&c&umax)|(~b&d&umax)) ;
	}

	static long f2(long b,long c,long d) {
	return  (b^(c&umax)^(d&umax)) ;
	}

	static long f3(long b,long c, long d) {
	return((b&c&umax)|(b&d&umax)|(c&d&umax)) ;

	} 

	static long f4(long b,long c,long d) {
	return  (b^(c&umax)^(d&umax)) ;
	}


	/**
	 * Assumes a fits in 32 bits and 0<m<32, e.g. rotatel(0x80000000,1) gives 1.
	 */
	static long rotatel(long a,int m) {
	//rotate to the left by m bits 
	long c ;
	c = (a<<m) | (a>>(32-m)) ;
	return c&umax ;
	}


	static long  k1 = 1518500249L ;
	static long  k2 = 1859775393L ;
	static long  k3 = 2400959708L ;
	static long  k4 = 3395469782L ;

	private long[] m ; // the 16 long words 
	private long[] w ; // the 80 expanded inpus 

	public block next ;


	/**
	 * Allocates fresh arrays and copies the first 16 entries of s, so input must run before expand
	 * and mix, and s needs at least 16 elements.
	 */
	void input(long[] s) {
	m = new long[16] ;
	w = new long[80];
		for (int i=0;i<16;i++) {
		m[i] =  s[i] ;
		} 
	}

	void expand() {
	for (int i=0;i<16;i++) {
		w[i] = m[i] ;
	}
	long t ;
		for(int i =16;i<80;i++) {
		// Each later word is the XOR of four earlier ones rotated left by 1, so w depends only on
		// m.
		t = (w[i-3]^w[i-8]^w[i-14]^w[i-16])&umax ;
		w[i] =  rotatel(t,1) ;
		}
	}  


	/**
	 * f must hold five words below 2^32. They are shifted through the rounds and left holding the
	 * new values, without adding back the starting state.
	 */
	void mix(long[] f) {
	// f has the initial values 
	// choose the appropriate function
	long ftemp =0;
		for (int t=0;t<80;t++) {
		 long temp = rotatel(f[0],5) ;
		// t/20 selects the function and constant for rounds 0-19, 20-39, 40-59 and 60-79.
		switch (t/20) {
		case 0 : ftemp  = temp + f1(f[1],f[2],f[3]) + f[4] + w[t] + k1 ; break ;
		case 1 : ftemp  = temp + f2(f[1],f[2],f[3]) + f[4] + w[t] + k2 ; break ;
		case 2 : ftemp  = temp + f3(f[1],f[2],f[3]) + f[4] + w[t] + k3 ; break ;
		case 3 : ftemp  = temp + f4(f[1],f[2],f[3]) + f[4] + w[t] + k4 ; break ;
		}
		// mod 2^32
		ftemp = (ftemp)&umax ;
		// shift 
		f[4] = f[3] ;
		f[3] = f[2] ;
		f[2] = rotatel(f[1],30) ;
		f[1] = f[0] ;
		f[0] = ftemp ;		

		}
	}


}
