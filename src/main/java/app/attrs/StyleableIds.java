/*
 * Publishes two kinds of static data for other code to read: int arrays built once in the static
 * initializer at the end of the class, and int constants whose values, from 0 to 48, serve as
 * positions within such arrays. Nothing in the class ties a given constant to a given array, so
 * the pairing exists only in the code that reads them. A reader fetches an array and indexes it
 * with a constant, such as STYLEABLE_B3[ATTR_c4]. The same number can sit at different positions
 * in different arrays, so an index means something only for the array it was chosen for.
 */
package app.attrs;

/**
 * Styleable attribute arrays and the indices of the attributes within them.
 */
public final class StyleableIds {
    /**
     * Blank final field, assigned only in the static initializer. It holds 29 ascending entries,
     * so indices 0 to 28 are valid. The value 2130903419 sits at index 12 here but at index 3 in
     * STYLEABLE_k and index 0 in STYLEABLE_U0, which is why an index from one array cannot be
     * reused on another.
     */
    public static final int[] STYLEABLE_a;

    /**
     * A constant variable, so javac copies the value 3 into every reader when that reader is
     * compiled. Changing it has no effect on callers until they are recompiled, and reading it
     * never triggers class initialization. Index 3 needs an array of at least four entries:
     * STYLEABLE_a[3] is 2130903327, while STYLEABLE_f, with two entries, would throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final int ATTR_A0 = 3;

    /**
     * Has a single entry, so 0 is its only valid index. Its value also opens STYLEABLE_u0,
     * STYLEABLE_f2 and STYLEABLE_d5 at index 0.
     */
    public static final int[] STYLEABLE_b;

    /**
     * Another one-element array. Its lone value also appears inside STYLEABLE_E, STYLEABLE_N6 and
     * STYLEABLE_O6, but at other positions.
     */
    public static final int[] STYLEABLE_c;

    /**
     * Assigned a zero-length array rather than null. Reading length gives 0 and a for-each loop
     * over it runs no iterations, but every index constant, including 0, throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] STYLEABLE_d;

    /**
     * Its first two entries equal STYLEABLE_a's first two, so indices 0 and 1 yield the same
     * numbers in both arrays. From index 2 on they differ: here 2130903250, in STYLEABLE_a
     * 2130903116.
     */
    public static final int[] STYLEABLE_e;

    /**
     * Index 0 exists in every non-empty array but in none of the five zero-length ones:
     * STYLEABLE_d, STYLEABLE_n, STYLEABLE_X1, STYLEABLE_Y1 and STYLEABLE_Z1.
     */
    public static final int ATTR_E1 = 0;

    public static final int[] STYLEABLE_f;

    public static final int[] STYLEABLE_g;

    /**
     * Holds the same six values in the same order as STYLEABLE_e6, but the two are separate array
     * objects. == between them is false and Arrays.equals is true, and a write into one element
     * leaves the other unchanged.
     */
    public static final int[] STYLEABLE_h;

    /**
     * Two entries, so only indices 0 and 1 are in range. 16843161 is at index 1 here, at index 0
     * in STYLEABLE_j and at index 0 in the one-element STYLEABLE_f6.
     */
    public static final int[] STYLEABLE_i;

    /**
     * Index 4 addresses a fifth element, so it is in range only for arrays of five or more
     * entries.
     */
    public static final int ATTR_I1 = 4;

    /**
     * Four entries. Its first value reappears at index 1 of STYLEABLE_i, an example of one value
     * holding different slots in different arrays.
     */
    public static final int[] STYLEABLE_j;

    public static final int[] STYLEABLE_k;

    public static final int[] STYLEABLE_l;

    public static final int ATTR_L2 = 2;

    public static final int[] STYLEABLE_m;

    /**
     * Needs an array of at least 16 entries. For example, STYLEABLE_r has 22, and STYLEABLE_r[15]
     * is 2130903473.
     */
    public static final int ATTR_M0 = 15;

    public static final int[] STYLEABLE_n;

    public static final int[] STYLEABLE_o;

    public static final int ATTR_O5 = 1;

    public static final int[] STYLEABLE_p;

    /**
     * Value 24 belongs to a run of names ATTR_A4 through ATTR_Q4 whose values climb by one from 9
     * to 25, although the declarations sit apart. Applied to STYLEABLE_a (29 entries), index 24
     * gives 2130903860.
     */
    public static final int ATTR_P4 = 24;

    public static final int[] STYLEABLE_q;

    /**
     * 22 ascending entries. Index 0 holds the same value that opens STYLEABLE_q, STYLEABLE_C2,
     * STYLEABLE_D6 and STYLEABLE_O6, so those arrays agree at index 0 only.
     */
    public static final int[] STYLEABLE_r;

    /**
     * The longest array in the opening group, with more than a hundred entries. Any index constant
     * from 0 to 48 falls inside it.
     */
    public static final int[] STYLEABLE_s;

    public static final int[] STYLEABLE_t;

    public static final int ATTR_T2 = 10;

    /**
     * ATTR_U, ATTR_U2 and ATTR_U3 (5, 11, 40) are unrelated numbers. A shared name stem does not
     * make them positions in the same array.
     */
    public static final int ATTR_U = 5;

    public static final int ATTR_U2 = 11;

    /**
     * Index 40 needs at least 41 entries. STYLEABLE_q4 has exactly 40, so its last valid index is
     * 39. STYLEABLE_B3 has 49, and STYLEABLE_B3[40] is 2130904092.
     */
    public static final int ATTR_U3 = 40;

    public static final int[] STYLEABLE_x;

    public static final int[] STYLEABLE_y;

    public static final int[] STYLEABLE_z;

    public static final int[] STYLEABLE_A;

    public static final int[] STYLEABLE_B;

    public static final int[] STYLEABLE_C;

    public static final int[] STYLEABLE_D;

    public static final int[] STYLEABLE_E;

    public static final int[] STYLEABLE_F;

    public static final int[] STYLEABLE_G;

    public static final int[] STYLEABLE_O;

    public static final int[] STYLEABLE_Y;

    public static final int[] STYLEABLE_c0;

    public static final int[] STYLEABLE_d0;

    public static final int[] STYLEABLE_e0;

    public static final int[] STYLEABLE_f0;

    public static final int[] STYLEABLE_g0;

    public static final int[] STYLEABLE_h0;

    public static final int[] STYLEABLE_i0;

    public static final int[] STYLEABLE_j0;

    /**
     * With 29 entries, STYLEABLE_a is long enough for index 20, which yields 2130903704.
     */
    public static final int ATTR_J3 = 20;

    public static final int[] STYLEABLE_k0;

    public static final int[] STYLEABLE_l0;

    public static final int[] STYLEABLE_m0;

    public static final int[] STYLEABLE_n0;

    public static final int[] STYLEABLE_o0;

    public static final int[] STYLEABLE_p0;

    public static final int[] STYLEABLE_q0;

    public static final int[] STYLEABLE_r0;

    public static final int[] STYLEABLE_s0;

    public static final int[] STYLEABLE_t0;

    public static final int[] STYLEABLE_u0;

    public static final int[] STYLEABLE_v0;

    public static final int[] STYLEABLE_w0;

    public static final int[] STYLEABLE_T0;

    public static final int[] STYLEABLE_U0;

    public static final int[] STYLEABLE_V0;

    public static final int[] STYLEABLE_b1;

    public static final int[] STYLEABLE_i1;

    public static final int[] STYLEABLE_m1;

    public static final int[] STYLEABLE_p1;

    public static final int[] STYLEABLE_r1;

    public static final int[] STYLEABLE_s1;

    public static final int[] STYLEABLE_t1;

    public static final int[] STYLEABLE_u1;

    public static final int[] STYLEABLE_v1;

    public static final int[] STYLEABLE_w1;

    public static final int[] STYLEABLE_x1;

    public static final int[] STYLEABLE_y1;

    public static final int[] STYLEABLE_z1;

    public static final int[] STYLEABLE_A1;

    public static final int[] STYLEABLE_B1;

    public static final int[] STYLEABLE_C1;

    public static final int[] STYLEABLE_D1;

    public static final int[] STYLEABLE_T1;

    public static final int[] STYLEABLE_U1;

    public static final int[] STYLEABLE_V1;

    public static final int[] STYLEABLE_W1;

    /**
     * STYLEABLE_X1, STYLEABLE_Y1 and STYLEABLE_Z1 are each assigned their own new int[0]. They are
     * three distinct zero-length objects, not one shared empty array.
     */
    public static final int[] STYLEABLE_X1;

    public static final int[] STYLEABLE_Y1;

    public static final int[] STYLEABLE_Z1;

    public static final int[] STYLEABLE_a2;

    public static final int[] STYLEABLE_b2;

    public static final int[] STYLEABLE_c2;

    public static final int[] STYLEABLE_d2;

    public static final int[] STYLEABLE_e2;

    public static final int[] STYLEABLE_f2;

    public static final int[] STYLEABLE_g2;

    public static final int[] STYLEABLE_h2;

    /**
     * ATTR_k2 and ATTR_l1 both equal 2. Repeated values among the index constants are normal here,
     * because each one is applied to whatever array its reader picks.
     */
    public static final int ATTR_k2 = 2;

    public static final int ATTR_l1 = 2;

    public static final int ATTR_l2 = 3;

    public static final int[] STYLEABLE_n2;

    public static final int[] STYLEABLE_o2;

    public static final int[] STYLEABLE_p2;

    public static final int ATTR_q3 = 9;

    public static final int[] STYLEABLE_q2;

    public static final int[] STYLEABLE_r2;

    public static final int ATTR_s4 = 1;

    public static final int[] STYLEABLE_s2;

    public static final int ATTR_x4 = 6;

    public static final int[] STYLEABLE_t2;

    public static final int ATTR_a3 = 17;

    public static final int[] STYLEABLE_u2;

    public static final int ATTR_a7 = 2;

    public static final int[] STYLEABLE_v2;

    public static final int[] STYLEABLE_w2;

    public static final int ATTR_i6 = 0;

    public static final int[] STYLEABLE_x2;

    public static final int[] STYLEABLE_y2;

    /**
     * Holds the same two values in the same order as STYLEABLE_x2, as a separate array object.
     */
    public static final int[] STYLEABLE_z2;

    public static final int[] STYLEABLE_A2;

    public static final int[] STYLEABLE_B2;

    public static final int[] STYLEABLE_C2;

    public static final int[] STYLEABLE_D2;

    public static final int ATTR_l6 = 3;

    public static final int[] STYLEABLE_E2;

    public static final int[] STYLEABLE_F2;

    public static final int[] STYLEABLE_G2;

    public static final int ATTR_O1 = 11;

    public static final int[] STYLEABLE_H2;

    public static final int[] STYLEABLE_I2;

    public static final int[] STYLEABLE_g3;

    public static final int ATTR_q1 = 0;

    public static final int ATTR_q5 = 0;

    public static final int[] STYLEABLE_s3;

    /**
     * 49 ascending entries, indices 0 to 48. This is the only array shown whose length matches the
     * largest index constant, 48, plus one.
     */
    public static final int[] STYLEABLE_B3;

    public static final int ATTR_g1 = 4;

    public static final int ATTR_h3 = 0;

    public static final int ATTR_c3 = 19;

    public static final int ATTR_E3 = 4;

    public static final int[] STYLEABLE_d4;

    /**
     * Every entry of this array also appears in STYLEABLE_q4, and every entry of STYLEABLE_q4 also
     * appears in STYLEABLE_B3. The positions still differ: 2130904087 is at index 9 here, 26 in
     * STYLEABLE_q4 and 35 in STYLEABLE_B3.
     */
    public static final int[] STYLEABLE_g4;

    /**
     * 40 entries, so valid indices run 0 to 39, and constants such as ATTR_U3 (40) fall outside
     * it.
     */
    public static final int[] STYLEABLE_q4;

    public static final int[] STYLEABLE_R4;

    public static final int[] STYLEABLE_S4;

    public static final int[] STYLEABLE_T4;

    public static final int[] STYLEABLE_U4;

    public static final int[] STYLEABLE_V4;

    public static final int[] STYLEABLE_W4;

    public static final int ATTR_W5 = 3;

    /**
     * The largest index constant. It is in range only for arrays of at least 49 entries. For
     * STYLEABLE_B3, which has exactly 49, it selects the last element, 2130904100.
     */
    public static final int ATTR_c4 = 48;

    public static final int ATTR_A3 = 7;

    public static final int ATTR_d7 = 5;

    public static final int[] STYLEABLE_X4;

    public static final int[] STYLEABLE_Y4;

    public static final int[] STYLEABLE_Z4;

    public static final int[] STYLEABLE_a5;

    public static final int[] STYLEABLE_b5;

    public static final int[] STYLEABLE_c5;

    public static final int[] STYLEABLE_d5;

    public static final int[] STYLEABLE_e5;

    public static final int[] STYLEABLE_f5;

    public static final int[] STYLEABLE_g5;

    public static final int[] STYLEABLE_h5;

    public static final int[] STYLEABLE_i5;

    public static final int[] STYLEABLE_j5;

    public static final int[] STYLEABLE_k5;

    public static final int[] STYLEABLE_l5;

    public static final int[] STYLEABLE_m5;

    public static final int[] STYLEABLE_n5;

    public static final int[] STYLEABLE_o5;

    public static final int[] STYLEABLE_p5;

    public static final int[] STYLEABLE_F5;

    public static final int[] STYLEABLE_G5;

    public static final int[] STYLEABLE_M5;

    public static final int[] STYLEABLE_P5;

    public static final int[] STYLEABLE_Q5;

    public static final int[] STYLEABLE_R5;

    public static final int[] STYLEABLE_S5;

    public static final int[] STYLEABLE_Z5;

    public static final int[] STYLEABLE_a6;

    public static final int[] STYLEABLE_b6;

    public static final int[] STYLEABLE_c6;

    public static final int[] STYLEABLE_d6;

    public static final int[] STYLEABLE_e6;

    public static final int[] STYLEABLE_f6;

    public static final int[] STYLEABLE_g6;

    public static final int[] STYLEABLE_h6;

    public static final int[] STYLEABLE_v6;

    public static final int[] STYLEABLE_w6;

    public static final int[] STYLEABLE_x6;

    public static final int[] STYLEABLE_y6;

    public static final int ATTR_j2 = 1;

    public static final int ATTR_a1 = 4;

    public static final int ATTR_c1 = 0;

    public static final int ATTR_n3 = 6;

    public static final int[] STYLEABLE_z6;

    public static final int ATTR_u4 = 3;

    public static final int ATTR_o1 = 1;

    public static final int[] STYLEABLE_A6;

    public static final int[] STYLEABLE_B6;

    public static final int[] STYLEABLE_C6;

    public static final int[] STYLEABLE_D6;

    public static final int[] STYLEABLE_E6;

    public static final int[] STYLEABLE_K6;

    public static final int[] STYLEABLE_N6;

    public static final int[] STYLEABLE_O6;

    public static final int[] STYLEABLE_P6;

    public static final int[] STYLEABLE_Q6;

    public static final int[] STYLEABLE_R6;

    public static final int[] STYLEABLE_X6;

    public static final int[] STYLEABLE_f7;

    public static final int[] STYLEABLE_g7;

    public static final int ATTR_s5 = 2;

    public static final int[] STYLEABLE_h7;

    public static final int[] STYLEABLE_i7;

    public static final int[] STYLEABLE_j7;

    public static final int[] STYLEABLE_k7;

    public static final int[] STYLEABLE_l7;

    public static final int[] STYLEABLE_m7;

    /**
     * From here to the static block the constants are declared in name order, uppercase before
     * lowercase. The compiler gives that order no meaning, so a new constant can go anywhere, but
     * keeping it eases lookup.
     */
    public static final int ATTR_A4 = 9;

    public static final int ATTR_A5 = 10;

    public static final int ATTR_B0 = 4;

    public static final int ATTR_B4 = 10;

    public static final int ATTR_B5 = 11;

    public static final int ATTR_C0 = 5;

    public static final int ATTR_C3 = 0;

    public static final int ATTR_C4 = 11;

    public static final int ATTR_C5 = 12;

    public static final int ATTR_D0 = 6;

    public static final int ATTR_D3 = 2;

    public static final int ATTR_D4 = 12;

    public static final int ATTR_D5 = 13;

    public static final int ATTR_E0 = 7;

    public static final int ATTR_E4 = 13;

    public static final int ATTR_E5 = 14;

    public static final int ATTR_F0 = 8;

    public static final int ATTR_F1 = 1;

    public static final int ATTR_F3 = 16;

    public static final int ATTR_F4 = 14;

    public static final int ATTR_F6 = 0;

    public static final int ATTR_G0 = 9;

    public static final int ATTR_G1 = 2;

    public static final int ATTR_G3 = 17;

    public static final int ATTR_G4 = 15;

    public static final int ATTR_G6 = 1;

    public static final int ATTR_H = 0;

    public static final int ATTR_H0 = 10;

    public static final int ATTR_H1 = 3;

    public static final int ATTR_H3 = 18;

    public static final int ATTR_H4 = 16;

    public static final int ATTR_H5 = 0;

    public static final int ATTR_H6 = 2;

    public static final int ATTR_I = 1;

    public static final int ATTR_I0 = 11;

    public static final int ATTR_I3 = 19;

    public static final int ATTR_I4 = 17;

    public static final int ATTR_I5 = 1;

    public static final int ATTR_I6 = 3;

    public static final int ATTR_J = 2;

    public static final int ATTR_J0 = 12;

    public static final int ATTR_J1 = 5;

    public static final int ATTR_J2 = 0;

    public static final int ATTR_J4 = 18;

    public static final int ATTR_J5 = 2;

    public static final int ATTR_J6 = 4;

    public static final int ATTR_K = 3;

    public static final int ATTR_K0 = 13;

    public static final int ATTR_K1 = 7;

    public static final int ATTR_K2 = 1;

    /**
     * Starts a run of names ATTR_K3 through ATTR_c4 whose values rise by one from 30 to 48. On
     * STYLEABLE_B3 they pick its last 19 slots, from 2130904059 at index 30 to 2130904100 at index
     * 48.
     */
    public static final int ATTR_K3 = 30;

    public static final int ATTR_K4 = 19;

    public static final int ATTR_K5 = 3;

    public static final int ATTR_L = 4;

    public static final int ATTR_L0 = 14;

    public static final int ATTR_L1 = 8;

    public static final int ATTR_L3 = 31;

    public static final int ATTR_L4 = 20;

    public static final int ATTR_L5 = 4;

    public static final int ATTR_L6 = 0;

    public static final int ATTR_M = 5;

    public static final int ATTR_M1 = 9;

    public static final int ATTR_M2 = 3;

    public static final int ATTR_M3 = 32;

    public static final int ATTR_M4 = 21;

    public static final int ATTR_M6 = 1;

    public static final int ATTR_N = 6;

    public static final int ATTR_N0 = 16;

    public static final int ATTR_N1 = 10;

    public static final int ATTR_N2 = 4;

    public static final int ATTR_N3 = 33;

    public static final int ATTR_N4 = 22;

    public static final int ATTR_N5 = 0;

    public static final int ATTR_O0 = 17;

    public static final int ATTR_O2 = 5;

    public static final int ATTR_O3 = 34;

    public static final int ATTR_O4 = 23;

    public static final int ATTR_P = 0;

    public static final int ATTR_P0 = 18;

    public static final int ATTR_P1 = 12;

    public static final int ATTR_P2 = 6;

    public static final int ATTR_P3 = 35;

    public static final int ATTR_Q = 1;

    public static final int ATTR_Q0 = 19;

    public static final int ATTR_Q1 = 13;

    public static final int ATTR_Q2 = 7;

    public static final int ATTR_Q3 = 36;

    public static final int ATTR_Q4 = 25;

    public static final int ATTR_R = 2;

    public static final int ATTR_R0 = 20;

    public static final int ATTR_R1 = 14;

    public static final int ATTR_R2 = 8;

    public static final int ATTR_R3 = 37;

    public static final int ATTR_S = 3;

    public static final int ATTR_S0 = 21;

    public static final int ATTR_S1 = 15;

    public static final int ATTR_S2 = 9;

    public static final int ATTR_S3 = 38;

    public static final int ATTR_S6 = 0;

    public static final int ATTR_T = 4;

    public static final int ATTR_T3 = 39;

    public static final int ATTR_T5 = 0;

    public static final int ATTR_T6 = 1;

    public static final int ATTR_U5 = 1;

    public static final int ATTR_U6 = 2;

    public static final int ATTR_V = 6;

    public static final int ATTR_V2 = 12;

    public static final int ATTR_V3 = 41;

    public static final int ATTR_V5 = 2;

    public static final int ATTR_V6 = 3;

    public static final int ATTR_W = 7;

    public static final int ATTR_W0 = 0;

    public static final int ATTR_W2 = 13;

    public static final int ATTR_W3 = 42;

    public static final int ATTR_W6 = 4;

    public static final int ATTR_X = 8;

    public static final int ATTR_X0 = 1;

    public static final int ATTR_X2 = 14;

    public static final int ATTR_X3 = 43;

    public static final int ATTR_X5 = 4;

    public static final int ATTR_Y0 = 2;

    public static final int ATTR_Y2 = 15;

    public static final int ATTR_Y3 = 44;

    public static final int ATTR_Y5 = 5;

    public static final int ATTR_Y6 = 0;

    public static final int ATTR_Z = 0;

    public static final int ATTR_Z0 = 3;

    public static final int ATTR_Z2 = 16;

    public static final int ATTR_Z3 = 45;

    public static final int ATTR_Z6 = 1;

    public static final int ATTR_a0 = 1;

    public static final int ATTR_a4 = 46;

    public static final int ATTR_b0 = 2;

    public static final int ATTR_b3 = 18;

    public static final int ATTR_b4 = 47;

    public static final int ATTR_b7 = 3;

    public static final int ATTR_c7 = 4;

    public static final int ATTR_d1 = 1;

    public static final int ATTR_d3 = 20;

    public static final int ATTR_e1 = 2;

    public static final int ATTR_e3 = 21;

    public static final int ATTR_e4 = 0;

    public static final int ATTR_e7 = 6;

    public static final int ATTR_f1 = 3;

    public static final int ATTR_f3 = 22;

    public static final int ATTR_f4 = 1;

    public static final int ATTR_h1 = 5;

    public static final int ATTR_h4 = 0;

    public static final int ATTR_i2 = 0;

    public static final int ATTR_i3 = 1;

    public static final int ATTR_i4 = 1;

    public static final int ATTR_j1 = 0;

    public static final int ATTR_j3 = 2;

    public static final int ATTR_j4 = 2;

    public static final int ATTR_j6 = 1;

    public static final int ATTR_k1 = 1;

    public static final int ATTR_k3 = 3;

    public static final int ATTR_k4 = 3;

    public static final int ATTR_k6 = 2;

    public static final int ATTR_l3 = 4;

    public static final int ATTR_l4 = 4;

    public static final int ATTR_m2 = 4;

    public static final int ATTR_m3 = 5;

    public static final int ATTR_m4 = 5;

    public static final int ATTR_m6 = 4;

    public static final int ATTR_n1 = 0;

    public static final int ATTR_n4 = 6;

    public static final int ATTR_n6 = 5;

    public static final int ATTR_o3 = 7;

    public static final int ATTR_o4 = 7;

    public static final int ATTR_o6 = 6;

    public static final int ATTR_p3 = 8;

    public static final int ATTR_p4 = 8;

    public static final int ATTR_p6 = 7;

    public static final int ATTR_q6 = 8;

    public static final int ATTR_r3 = 10;

    public static final int ATTR_r4 = 0;

    public static final int ATTR_r5 = 1;

    public static final int ATTR_r6 = 9;

    public static final int ATTR_s6 = 10;

    public static final int ATTR_t3 = 0;

    public static final int ATTR_t4 = 2;

    public static final int ATTR_t5 = 3;

    public static final int ATTR_t6 = 11;

    public static final int ATTR_u = 0;

    public static final int ATTR_u3 = 1;

    public static final int ATTR_u5 = 4;

    public static final int ATTR_u6 = 12;

    public static final int ATTR_v = 1;

    public static final int ATTR_v3 = 2;

    public static final int ATTR_v4 = 4;

    public static final int ATTR_v5 = 5;

    public static final int ATTR_w = 2;

    public static final int ATTR_w3 = 3;

    public static final int ATTR_w4 = 5;

    public static final int ATTR_w5 = 6;

    public static final int ATTR_x0 = 0;

    public static final int ATTR_x3 = 4;

    public static final int ATTR_x5 = 7;

    public static final int ATTR_y0 = 1;

    public static final int ATTR_y3 = 5;

    public static final int ATTR_y4 = 7;

    public static final int ATTR_y5 = 8;

    public static final int ATTR_z0 = 2;

    public static final int ATTR_z3 = 6;

    public static final int ATTR_z4 = 8;

    /**
     * Last index constant. Every value declared as an index constant lies between 0 and 48
     * inclusive, so none is negative.
     */
    public static final int ATTR_z5 = 9;
    static {
        // The static initializer runs once, when the class is first initialized, for example on
        // the first read of any STYLEABLE_ field. A read of an ATTR_ constant alone does not start
        // it. Each blank final array must be assigned exactly once in this block, or compilation
        // fails. No statement reads another field, so their order does not matter.
        STYLEABLE_a = new int[] { 2130903108, 2130903115, 2130903116, 2130903327, 2130903328, 2130903329, 2130903330, 2130903331, 2130903332, 2130903370, 2130903387, 2130903388, 2130903419, 2130903525, 2130903532, 2130903538, 2130903539, 2130903543, 2130903562, 2130903583, 2130903704, 2130903801, 2130903851, 2130903859, 2130903860, 2130904258, 2130904262, 2130904389, 2130904402 };
        // One element. STYLEABLE_b.length is 1.
        STYLEABLE_b = new int[] { 16842931 };
        STYLEABLE_c = new int[] { 16843071 };
        // A zero-length allocation. Code that loops up to length simply skips it, while direct
        // indexing fails for every index.
        STYLEABLE_d = new int[0];
        // Six entries, ascending. Indices 0 to 5 are valid.
        STYLEABLE_e = new int[] { 2130903108, 2130903115, 2130903250, 2130903525, 2130904262, 2130904402 };
        STYLEABLE_f = new int[] { 2130903441, 2130903568 };
        STYLEABLE_g = new int[] { 16842994, 2130903169, 2130903170, 2130903693, 2130903694, 2130903797, 2130904207, 2130904209 };
        // Same contents as the assignment to STYLEABLE_e6 further down, but a separate new
        // expression, so the two arrays are not shared.
        STYLEABLE_h = new int[] { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
        STYLEABLE_i = new int[] { 16842960, 16843161 };
        STYLEABLE_j = new int[] { 16843161, 16843849, 16843850, 16843851 };
        // Eight entries. 2130903419 lands at index 3 here, against index 12 in STYLEABLE_a.
        STYLEABLE_k = new int[] { 16842964, 16843919, 16844096, 2130903419, 2130903442, 2130903683, 2130903684, 2130904247 };
        STYLEABLE_l = new int[] { 2130904241, 2130904242, 2130904244, 2130904245 };
        STYLEABLE_m = new int[] { 2130903679, 2130903680, 2130903681 };
        STYLEABLE_n = new int[0];
        // Four entries. This array and STYLEABLE_p on the next line both have length 4 but no
        // value in common.
        STYLEABLE_o = new int[] { 16843033, 2130904232, 2130904387, 2130904388 };
        STYLEABLE_p = new int[] { 16843074, 2130904382, 2130904383, 2130904384 };
        STYLEABLE_q = new int[] { 16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };
        // 22 entries. The values at indices 1 to 5 are consecutive, 2130903102 to 2130903106.
        STYLEABLE_r = new int[] { 16842804, 2130903102, 2130903103, 2130903104, 2130903105, 2130903106, 2130903400, 2130903401, 2130903402, 2130903403, 2130903405, 2130903406, 2130903407, 2130903408, 2130903423, 2130903473, 2130903504, 2130903513, 2130903609, 2130903686, 2130904303, 2130904358 };
        // More than a hundred ascending entries. The first two are the smallest, and the rest all
        // exceed 2130903000.
        STYLEABLE_s = new int[] { 16842839, 16842926, 2130903042, 2130903043, 2130903044, 2130903045, 2130903046, 2130903047, 2130903048, 2130903049, 2130903050, 2130903051, 2130903052, 2130903053, 2130903054, 2130903056, 2130903057, 2130903058, 2130903059, 2130903060, 2130903061, 2130903062, 2130903063, 2130903064, 2130903065, 2130903066, 2130903067, 2130903068, 2130903069, 2130903070, 2130903071, 2130903072, 2130903073, 2130903074, 2130903079, 2130903081, 2130903082, 2130903083, 2130903084, 2130903101, 2130903144, 2130903162, 2130903163, 2130903164, 2130903165, 2130903166, 2130903172, 2130903173, 2130903198, 2130903207, 2130903263, 2130903264, 2130903265, 2130903267, 2130903268, 2130903269, 2130903270, 2130903287, 2130903289, 2130903300, 2130903342, 2130903384, 2130903385, 2130903386, 2130903390, 2130903395, 2130903412, 2130903413, 2130903416, 2130903417, 2130903418, 2130903538, 2130903556, 2130903689, 2130903690, 2130903691, 2130903692, 2130903695, 2130903696, 2130903697, 2130903698, 2130903699, 2130903700, 2130903701, 2130903702, 2130903703, 2130903827, 2130903828, 2130903829, 2130903850, 2130903852, 2130903871, 2130903873, 2130903874, 2130903875, 2130904185, 2130904188, 2130904189, 2130904190, 2130904219, 2130904220, 2130904269, 2130904326, 2130904328, 2130904329, 2130904330, 2130904332, 2130904333, 2130904334, 2130904335, 2130904346, 2130904347, 2130904404, 2130904405, 2130904407, 2130904408, 2130904456, 2130904470, 2130904471, 2130904472, 2130904473, 2130904474, 2130904475, 2130904476, 2130904477, 2130904478, 2130904479 };
        STYLEABLE_t = new int[] { 2130903909, 2130903910, 2130903911 };
        STYLEABLE_x = new int[] { 2130903109, 2130903119, 2130903120, 2130903122, 2130903123, 2130903124, 2130903540, 2130903541, 2130903747, 2130903807, 2130904454, 2130904455 };
        STYLEABLE_y = new int[] { 16843065, 2130903530, 2130903563, 2130903758, 2130904200, 2130904202, 2130904416, 2130904419, 2130904421 };
        STYLEABLE_z = new int[] { 2130903117, 2130903419, 2130903459, 2130903460, 2130903461, 2130903462, 2130903463, 2130903533, 2130903800, 2130903819, 2130903821, 2130903822 };
        STYLEABLE_A = new int[] { 16843072, 2130903577 };
        STYLEABLE_B = new int[] { 16843039, 16843040, 16843840, 2130903117, 2130903131, 2130903132, 2130903133, 2130903134, 2130903135, 2130903137, 2130903138, 2130903139, 2130903519, 2130903819, 2130903821, 2130903822, 2130903825, 2130904194, 2130904197 };
        STYLEABLE_C = new int[] { 2130903085 };
        STYLEABLE_D = new int[] { 2130903869, 2130904199 };
        STYLEABLE_E = new int[] { 16843071, 16843072, 2130903176, 2130903177, 2130903178, 2130903180, 2130903181, 2130903182, 2130903333, 2130903334, 2130903336, 2130903337, 2130903339 };
        // Ten consecutive values, so index i holds 2130903184 + i for i from 0 to 9. For example,
        // index 3 gives 2130903187.
        STYLEABLE_F = new int[] { 2130903184, 2130903185, 2130903186, 2130903187, 2130903188, 2130903189, 2130903190, 2130903191, 2130903192, 2130903193 };
        // Seven consecutive values from 2130903912. The arrays on the next two lines continue from
        // 2130903919 without overlap.
        STYLEABLE_G = new int[] { 2130903912, 2130903913, 2130903914, 2130903915, 2130903916, 2130903917, 2130903918 };
        // Nine entries. After 2130903925 it jumps to 2130903929, and the three values between them
        // make up STYLEABLE_Y on the next line.
        STYLEABLE_O = new int[] { 2130903919, 2130903920, 2130903921, 2130903922, 2130903923, 2130903924, 2130903925, 2130903929, 2130903930 };
        STYLEABLE_Y = new int[] { 2130903926, 2130903927, 2130903928 };
        STYLEABLE_c0 = new int[] { 16843016, 2130903195, 2130903196, 2130903197 };
        STYLEABLE_d0 = new int[] { 16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130903201, 2130903202, 2130903205, 2130903206, 2130903208, 2130903209, 2130903210, 2130903212, 2130903213, 2130903214, 2130903215, 2130903216, 2130903217, 2130903218, 2130903223, 2130903224, 2130903225, 2130903227, 2130903243, 2130903244, 2130903245, 2130903246, 2130903247, 2130903248, 2130903249, 2130903433, 2130903531, 2130903544, 2130903548, 2130903886, 2130904194, 2130904197, 2130904204, 2130904348, 2130904363 };
        STYLEABLE_e0 = new int[] { 2130903200, 2130903219, 2130903220, 2130903221, 2130904191, 2130904210, 2130904211 };
        STYLEABLE_f0 = new int[] { 2130903564, 2130903566, 2130903567 };
        STYLEABLE_g0 = new int[] { 2130903239, 2130903242 };
        STYLEABLE_h0 = new int[] { 2130903240, 2130903735, 2130904192 };
        STYLEABLE_i0 = new int[] { 2130903254, 2130903255, 2130903256, 2130903340, 2130903444, 2130903445, 2130903446, 2130903447, 2130903448, 2130903449, 2130903450, 2130903451, 2130903458, 2130903515, 2130903750, 2130904180, 2130904182, 2130904248, 2130904389, 2130904391, 2130904392, 2130904399, 2130904403 };
        STYLEABLE_j0 = new int[] { 2130903617, 2130903618 };
        STYLEABLE_k0 = new int[] { 16843173, 16843551, 16844359, 2130903086, 2130903605 };
        // Thirteen consecutive values, so index i holds 2130903931 + i for i from 0 to 12.
        STYLEABLE_l0 = new int[] { 2130903931, 2130903932, 2130903933, 2130903934, 2130903935, 2130903936, 2130903937, 2130903938, 2130903939, 2130903940, 2130903941, 2130903942, 2130903943 };
        STYLEABLE_m0 = new int[] { 16843015, 2130903167, 2130903174, 2130903175 };
        // This array and STYLEABLE_r0 agree at indices 0 to 33. At index 34 this one holds
        // 2130903323 and STYLEABLE_r0 holds 2130903399, so an index of 34 or more picks different
        // values.
        STYLEABLE_n0 = new int[] { 16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903090, 2130903091, 2130903126, 2130903127, 2130903128, 2130903194, 2130903322, 2130903323, 2130903399, 2130903484, 2130903485, 2130903486, 2130903487, 2130903488, 2130903489, 2130903490, 2130903491, 2130903492, 2130903493, 2130903494, 2130903495, 2130903496, 2130903498, 2130903499, 2130903500, 2130903501, 2130903502, 2130903521, 2130903619, 2130903620, 2130903621, 2130903622, 2130903623, 2130903624, 2130903625, 2130903626, 2130903627, 2130903628, 2130903629, 2130903630, 2130903631, 2130903632, 2130903633, 2130903634, 2130903635, 2130903636, 2130903637, 2130903638, 2130903639, 2130903640, 2130903641, 2130903642, 2130903643, 2130903644, 2130903645, 2130903646, 2130903647, 2130903648, 2130903649, 2130903650, 2130903651, 2130903652, 2130903653, 2130903654, 2130903655, 2130903656, 2130903657, 2130903658, 2130903659, 2130903660, 2130903661, 2130903662, 2130903663, 2130903664, 2130903666, 2130903667, 2130903668, 2130903669, 2130903670, 2130903671, 2130903672, 2130903673, 2130903674, 2130903677, 2130903682, 2130903791, 2130903792, 2130903835, 2130903842, 2130903848, 2130903864, 2130903865, 2130903866, 2130904424, 2130904426, 2130904428, 2130904461 };
        STYLEABLE_o0 = new int[] { 16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130903126, 2130903127, 2130903128, 2130903194, 2130903231, 2130903232, 2130903233, 2130903234, 2130903235, 2130903319, 2130903322, 2130903323, 2130903484, 2130903485, 2130903486, 2130903487, 2130903488, 2130903489, 2130903490, 2130903491, 2130903492, 2130903493, 2130903494, 2130903495, 2130903496, 2130903498, 2130903499, 2130903500, 2130903501, 2130903502, 2130903521, 2130903611, 2130903619, 2130903620, 2130903621, 2130903622, 2130903623, 2130903624, 2130903625, 2130903626, 2130903627, 2130903628, 2130903629, 2130903630, 2130903631, 2130903632, 2130903633, 2130903634, 2130903635, 2130903636, 2130903637, 2130903638, 2130903639, 2130903640, 2130903641, 2130903642, 2130903643, 2130903644, 2130903645, 2130903646, 2130903647, 2130903648, 2130903649, 2130903650, 2130903651, 2130903652, 2130903653, 2130903654, 2130903655, 2130903656, 2130903657, 2130903658, 2130903659, 2130903660, 2130903661, 2130903662, 2130903663, 2130903664, 2130903666, 2130903667, 2130903668, 2130903669, 2130903670, 2130903671, 2130903672, 2130903673, 2130903674, 2130903677, 2130903678, 2130903682 };
        STYLEABLE_p0 = new int[] { 2130903876, 2130903877, 2130903878, 2130903879 };
        STYLEABLE_q0 = new int[] { 2130903325, 2130903847 };
        // Shares its first 34 entries with STYLEABLE_n0. After that the two differ in both content
        // and length.
        STYLEABLE_r0 = new int[] { 16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903090, 2130903091, 2130903126, 2130903127, 2130903128, 2130903194, 2130903322, 2130903399, 2130903484, 2130903485, 2130903486, 2130903487, 2130903488, 2130903489, 2130903490, 2130903491, 2130903492, 2130903493, 2130903494, 2130903495, 2130903496, 2130903498, 2130903499, 2130903500, 2130903501, 2130903502, 2130903521, 2130903619, 2130903620, 2130903621, 2130903625, 2130903629, 2130903630, 2130903631, 2130903634, 2130903635, 2130903636, 2130903637, 2130903638, 2130903639, 2130903640, 2130903641, 2130903642, 2130903643, 2130903644, 2130903645, 2130903648, 2130903653, 2130903654, 2130903657, 2130903658, 2130903659, 2130903660, 2130903661, 2130903662, 2130903663, 2130903664, 2130903666, 2130903667, 2130903668, 2130903669, 2130903670, 2130903671, 2130903672, 2130903673, 2130903674, 2130903677, 2130903682, 2130903791, 2130903792, 2130903793, 2130903835, 2130903842, 2130903848, 2130903864, 2130903865, 2130903866, 2130904424, 2130904426, 2130904428, 2130904461 };
        // Matches STYLEABLE_n0 only at indices 0 to 12. Index 13 here holds 16843189, where
        // STYLEABLE_n0 holds 16843551.
        STYLEABLE_s0 = new int[] { 16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903090, 2130903091, 2130903126, 2130903127, 2130903128, 2130903194, 2130903318, 2130903322, 2130903323, 2130903383, 2130903399, 2130903484, 2130903485, 2130903486, 2130903487, 2130903488, 2130903489, 2130903490, 2130903491, 2130903492, 2130903493, 2130903494, 2130903495, 2130903496, 2130903498, 2130903499, 2130903500, 2130903501, 2130903502, 2130903521, 2130903619, 2130903620, 2130903621, 2130903622, 2130903623, 2130903624, 2130903625, 2130903626, 2130903627, 2130903628, 2130903629, 2130903630, 2130903631, 2130903632, 2130903633, 2130903634, 2130903635, 2130903636, 2130903638, 2130903639, 2130903640, 2130903641, 2130903642, 2130903643, 2130903644, 2130903645, 2130903646, 2130903647, 2130903648, 2130903649, 2130903650, 2130903651, 2130903652, 2130903653, 2130903654, 2130903655, 2130903656, 2130903657, 2130903658, 2130903659, 2130903661, 2130903662, 2130903663, 2130903664, 2130903666, 2130903667, 2130903668, 2130903669, 2130903670, 2130903671, 2130903672, 2130903673, 2130903674, 2130903677, 2130903682, 2130903791, 2130903792, 2130903835, 2130903842, 2130903848, 2130903866, 2130904426, 2130904428 };
        STYLEABLE_t0 = new int[] { 2130903604, 2130904246 };
        STYLEABLE_u0 = new int[] { 16842931, 2130903614, 2130903615, 2130903616, 2130903665, 2130903675, 2130903676 };
        STYLEABLE_v0 = new int[] { 2130903099, 2130903364, 2130903365, 2130903366, 2130903367, 2130903368, 2130903369, 2130903371, 2130903372, 2130903373, 2130903756 };
        // 22 consecutive values, so index i holds 2130903944 + i for i from 0 to 21.
        STYLEABLE_w0 = new int[] { 2130903944, 2130903945, 2130903946, 2130903947, 2130903948, 2130903949, 2130903950, 2130903951, 2130903952, 2130903953, 2130903954, 2130903955, 2130903956, 2130903957, 2130903958, 2130903959, 2130903960, 2130903961, 2130903962, 2130903963, 2130903964, 2130903965 };
        STYLEABLE_T0 = new int[] { 2130903096, 2130903097, 2130903125, 2130903262, 2130903404, 2130903518, 2130904218, 2130904370 };
        STYLEABLE_U0 = new int[] { 2130903419 };
        // 2130903967 and 2130903968 sit at indices 1 and 2 here but at indices 0 and 1 in
        // STYLEABLE_b1 and STYLEABLE_i1.
        STYLEABLE_V0 = new int[] { 2130903966, 2130903967, 2130903968, 2130903969, 2130903970 };
        STYLEABLE_b1 = new int[] { 2130903967, 2130903968, 2130903971, 2130903975, 2130903976, 2130903977 };
        STYLEABLE_i1 = new int[] { 2130903967, 2130903968, 2130903974 };
        STYLEABLE_m1 = new int[] { 2130903972, 2130903973 };
        STYLEABLE_p1 = new int[] { 2130903978 };
        STYLEABLE_r1 = new int[] { 2130903253, 2130903419, 2130903452, 2130903531, 2130904204, 2130904208 };
        STYLEABLE_s1 = new int[] { 2130903129, 2130903130 };
        STYLEABLE_t1 = new int[] { 16842766, 2130903117, 2130903118, 2130903143, 2130903419, 2130903433, 2130903464, 2130903465, 2130903531, 2130903542, 2130903749, 2130903857, 2130903886, 2130904194, 2130904197, 2130904204, 2130904451 };
        STYLEABLE_u1 = new int[] { 2130903129 };
        STYLEABLE_v1 = new int[] { 2130903594, 2130903687 };
        STYLEABLE_w1 = new int[] { 2130903505, 2130903506, 2130903507, 2130903508, 2130903509, 2130903510, 2130903511 };
        STYLEABLE_x1 = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130903503, 2130903512, 2130903513, 2130903514, 2130904433 };
        STYLEABLE_y1 = new int[] { 16843017, 16843264, 2130903516 };
        STYLEABLE_z1 = new int[] { 16842755, 16842960, 16842961 };
        STYLEABLE_A1 = new int[] { 16842755, 16842961 };
        STYLEABLE_B1 = new int[] { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
        STYLEABLE_C1 = new int[] { 16843173, 16844052 };
        STYLEABLE_D1 = new int[] { 2130903893, 2130903894, 2130903895, 2130903896, 2130903897, 2130903898, 2130903899, 2130903900, 2130903901, 2130903902, 2130903903, 2130903904, 2130903905, 2130903906, 2130903907, 2130903908 };
        STYLEABLE_T1 = new int[] { 2130903088, 2130903140, 2130903161, 2130903341, 2130903361, 2130903557, 2130903558, 2130903559, 2130903560, 2130903817, 2130903888, 2130903889, 2130903890, 2130904463 };
        STYLEABLE_U1 = new int[] { 2130903819, 2130903821, 2130903822, 2130903825 };
        STYLEABLE_V1 = new int[] { 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903363, 2130903517, 2130903791, 2130903793, 2130904424, 2130904426, 2130904428 };
        STYLEABLE_W1 = new int[] { 16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903363, 2130903517, 2130903791, 2130903793, 2130904426, 2130904428, 2130904465, 2130904466, 2130904467, 2130904468, 2130904469 };
        // This line and the next two each create their own zero-length array.
        STYLEABLE_X1 = new int[0];
        STYLEABLE_Y1 = new int[0];
        STYLEABLE_Z1 = new int[0];
        STYLEABLE_a2 = new int[] { 2130903363, 2130903399, 2130903517, 2130903602, 2130903793, 2130903835, 2130903837, 2130903838, 2130903839, 2130903840, 2130904212, 2130904426 };
        // Same length as STYLEABLE_W1 (21) and identical to it at indices 0 to 15. From index 16
        // the values shift: 2130904464 here against 2130904465 there.
        STYLEABLE_b2 = new int[] { 16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903363, 2130903517, 2130903791, 2130903793, 2130904426, 2130904428, 2130904464, 2130904465, 2130904466, 2130904467, 2130904468 };
        STYLEABLE_c2 = new int[] { 2130903517, 2130903793, 2130903794, 2130903795, 2130903809, 2130903811, 2130903812, 2130904430, 2130904431, 2130904432, 2130904458, 2130904459, 2130904460 };
        STYLEABLE_d2 = new int[] { 16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130903126, 2130903127, 2130903128, 2130903194, 2130903322, 2130903323, 2130903521, 2130903619, 2130903620, 2130903621, 2130903622, 2130903623, 2130903624, 2130903625, 2130903626, 2130903627, 2130903628, 2130903629, 2130903630, 2130903631, 2130903632, 2130903633, 2130903634, 2130903635, 2130903636, 2130903637, 2130903638, 2130903639, 2130903640, 2130903641, 2130903642, 2130903643, 2130903644, 2130903645, 2130903646, 2130903647, 2130903648, 2130903649, 2130903650, 2130903651, 2130903652, 2130903654, 2130903655, 2130903656, 2130903657, 2130903658, 2130903659, 2130903660, 2130903661, 2130903662, 2130903663, 2130903664, 2130903666, 2130903667, 2130903668, 2130903669, 2130903670, 2130903671, 2130903672, 2130903673, 2130903674, 2130903677, 2130903682, 2130903748, 2130903752, 2130903757, 2130903761 };
        STYLEABLE_e2 = new int[] { 16842927, 16842948, 16843046, 16843047, 16843048, 2130903388, 2130903393, 2130903753, 2130904203 };
        STYLEABLE_f2 = new int[] { 16842931, 16842996, 16842997, 16843137 };
        STYLEABLE_g2 = new int[] { 2130903561, 2130903565 };
        STYLEABLE_h2 = new int[] { 2130904101, 2130904102, 2130904103, 2130904104, 2130904105, 2130904106 };
        STYLEABLE_n2 = new int[] { 16843436, 16843437 };
        STYLEABLE_o2 = new int[] { 2130903228, 2130903554, 2130903555 };
        STYLEABLE_p2 = new int[] { 2130903110, 2130903111, 2130903112, 2130903113 };
        STYLEABLE_q2 = new int[] { 2130903707, 2130903708, 2130903709, 2130903710, 2130903711, 2130903712 };
        STYLEABLE_r2 = new int[] { 16843296 };
        STYLEABLE_s2 = new int[] { 16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130903117, 2130903118, 2130903349, 2130903419, 2130903543, 2130903545, 2130903546, 2130903547, 2130903549, 2130903550, 2130903886, 2130904194, 2130904197, 2130904249, 2130904250 };
        STYLEABLE_t2 = new int[] { 2130903199, 2130904191, 2130904211 };
        STYLEABLE_u2 = new int[] { 16843277, 2130903374, 2130903375, 2130903376, 2130903377, 2130903806, 2130903872, 2130904480, 2130904481, 2130904482 };
        STYLEABLE_v2 = new int[] { 16843191, 16843192, 16843193, 16843194, 2130903575, 2130903587, 2130903588, 2130903595, 2130903596, 2130903600 };
        STYLEABLE_w2 = new int[] { 16843237, 2130903179, 2130903201, 2130903203, 2130903204, 2130903205, 2130903886, 2130904194, 2130904197, 2130904243, 2130904249, 2130904250 };
        // Same two values as STYLEABLE_z2, in a separate array.
        STYLEABLE_x2 = new int[] { 2130903174, 2130904452 };
        STYLEABLE_y2 = new int[] { 2130903389, 2130903391, 2130903392, 2130903394 };
        // Equal in content to STYLEABLE_x2, so Arrays.equals on the two returns true while ==
        // returns false.
        STYLEABLE_z2 = new int[] { 2130903174, 2130904452 };
        STYLEABLE_A2 = new int[] { 2130904194, 2130904197 };
        STYLEABLE_B2 = new int[] { 16843958, 16844159, 2130903686 };
        STYLEABLE_C2 = new int[] { 16842804, 16844159, 2130903686 };
        STYLEABLE_D2 = new int[] { 2130903241, 2130903603 };
        STYLEABLE_E2 = new int[] { 2130903800, 2130904259, 2130904390 };
        STYLEABLE_F2 = new int[] { 16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };
        STYLEABLE_G2 = new int[] { 16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130903055, 2130903075, 2130903077, 2130903087, 2130903326, 2130903549, 2130903550, 2130903808, 2130904201, 2130904410 };
        STYLEABLE_H2 = new int[] { 16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130903856, 2130904252 };
        // 23 consecutive values, so index i holds 2130903994 + i for i from 0 to 22.
        STYLEABLE_I2 = new int[] { 2130903994, 2130903995, 2130903996, 2130903997, 2130903998, 2130903999, 2130904000, 2130904001, 2130904002, 2130904003, 2130904004, 2130904005, 2130904006, 2130904007, 2130904008, 2130904009, 2130904010, 2130904011, 2130904012, 2130904013, 2130904014, 2130904015, 2130904016 };
        STYLEABLE_g3 = new int[] { 2130904051, 2130904052, 2130904053, 2130904054, 2130904055, 2130904056, 2130904057, 2130904058, 2130904064, 2130904102, 2130904103 };
        STYLEABLE_s3 = new int[] { 2130904043, 2130904044, 2130904045, 2130904046, 2130904047, 2130904048, 2130904049, 2130904050 };
        // 49 entries built from four runs. 2130903990 to 2130903993 fill indices 0 to 3,
        // 2130904017 to 2130904042 fill 4 to 29, 2130904059 to 2130904063 fill 30 to 34, and
        // 2130904087 to 2130904100 fill 35 to 48.
        STYLEABLE_B3 = new int[] { 2130903990, 2130903991, 2130903992, 2130903993, 2130904017, 2130904018, 2130904019, 2130904020, 2130904021, 2130904022, 2130904023, 2130904024, 2130904025, 2130904026, 2130904027, 2130904028, 2130904029, 2130904030, 2130904031, 2130904032, 2130904033, 2130904034, 2130904035, 2130904036, 2130904037, 2130904038, 2130904039, 2130904040, 2130904041, 2130904042, 2130904059, 2130904060, 2130904061, 2130904062, 2130904063, 2130904087, 2130904088, 2130904089, 2130904090, 2130904091, 2130904092, 2130904093, 2130904094, 2130904095, 2130904096, 2130904097, 2130904098, 2130904099, 2130904100 };
        STYLEABLE_d4 = new int[] { 2130903891, 2130903892 };
        // 23 entries. Index 8 holds 2130904061 and index 9 holds 2130904087.
        STYLEABLE_g4 = new int[] { 2130903993, 2130904018, 2130904019, 2130904024, 2130904034, 2130904035, 2130904042, 2130904059, 2130904061, 2130904087, 2130904088, 2130904089, 2130904090, 2130904091, 2130904092, 2130904093, 2130904094, 2130904095, 2130904096, 2130904097, 2130904098, 2130904099, 2130904100 };
        // 40 entries. Its runs skip 2130904029 and 2130904033, which STYLEABLE_B3 includes, so
        // positions after index 11 are shifted relative to STYLEABLE_B3.
        STYLEABLE_q4 = new int[] { 2130903993, 2130904018, 2130904019, 2130904020, 2130904021, 2130904022, 2130904023, 2130904024, 2130904025, 2130904026, 2130904027, 2130904028, 2130904030, 2130904031, 2130904032, 2130904034, 2130904035, 2130904036, 2130904037, 2130904038, 2130904039, 2130904040, 2130904041, 2130904042, 2130904059, 2130904061, 2130904087, 2130904088, 2130904089, 2130904090, 2130904091, 2130904092, 2130904093, 2130904094, 2130904095, 2130904096, 2130904097, 2130904098, 2130904099, 2130904100 };
        STYLEABLE_R4 = new int[] { 2130903762, 2130903763, 2130903764, 2130903765, 2130903766, 2130903767 };
        // 22 consecutive values, so index i holds 2130904065 + i for i from 0 to 21.
        STYLEABLE_S4 = new int[] { 2130904065, 2130904066, 2130904067, 2130904068, 2130904069, 2130904070, 2130904071, 2130904072, 2130904073, 2130904074, 2130904075, 2130904076, 2130904077, 2130904078, 2130904079, 2130904080, 2130904081, 2130904082, 2130904083, 2130904084, 2130904085, 2130904086 };
        STYLEABLE_T4 = new int[] { 2130903090, 2130903091, 2130903399, 2130903790, 2130903792, 2130903835, 2130903864, 2130903865, 2130903866, 2130904426 };
        STYLEABLE_U4 = new int[] { 2130903780, 2130903781, 2130903782, 2130903783, 2130903784, 2130903785, 2130903786, 2130903787 };
        STYLEABLE_V4 = new int[] { 2130903810, 2130903813 };
        STYLEABLE_W4 = new int[] { 16842901, 16842902, 16842903, 16842904, 16842927, 16843087, 16843108, 16843692, 16844085, 2130903141, 2130903142, 2130904178, 2130904341, 2130904342, 2130904343, 2130904344, 2130904345, 2130904359, 2130904360, 2130904361, 2130904362, 2130904364, 2130904365, 2130904366, 2130904367 };
        STYLEABLE_X4 = new int[] { 2130903094, 2130903362, 2130903611, 2130903768, 2130903791, 2130904205 };
        STYLEABLE_Y4 = new int[] { 2130903378, 2130903612 };
        STYLEABLE_Z4 = new int[] { 2130904300, 2130904301, 2130904302 };
        STYLEABLE_a5 = new int[] { 16843093, 16843097, 16843173, 2130903706, 2130904194 };
        STYLEABLE_b5 = new int[] { 2130903117, 2130903419, 2130903573, 2130903574, 2130903579, 2130903580, 2130903584, 2130903585, 2130903586, 2130903598, 2130903599, 2130903600, 2130903608, 2130903754 };
        STYLEABLE_c5 = new int[] { 2130903524, 2130903582, 2130903755 };
        STYLEABLE_d5 = new int[] { 16842931, 16842964, 16842973, 16843039, 2130903146, 2130903391, 2130903392, 2130903410, 2130903419, 2130903524, 2130903574, 2130903576, 2130903578, 2130903579, 2130903580, 2130903581, 2130903587, 2130903588, 2130903589, 2130903590, 2130903591, 2130903592, 2130903593, 2130903597, 2130903600, 2130903601, 2130903754, 2130904194, 2130904197, 2130904253, 2130904254, 2130904255, 2130904256, 2130904411 };
        STYLEABLE_e5 = new int[] { 2130903238, 2130904299 };
        STYLEABLE_f5 = new int[] { 2130903100, 2130903396, 2130903397, 2130903398, 2130903685, 2130903744, 2130903751, 2130903796, 2130903804, 2130903815, 2130903887, 2130904226, 2130904227, 2130904228, 2130904229, 2130904230, 2130904412, 2130904413, 2130904414 };
        STYLEABLE_g5 = new int[] { 16843126, 16843465, 2130903816 };
        STYLEABLE_h5 = new int[] { 2130904240 };
        STYLEABLE_i5 = new int[] { 16842972, 16843551, 2130903653, 2130903791, 2130904461 };
        STYLEABLE_j5 = new int[] { 2130903735 };
        STYLEABLE_k5 = new int[] { 2130903759, 2130904453 };
        STYLEABLE_l5 = new int[] { 2130903818, 2130903824 };
        STYLEABLE_m5 = new int[] { 16842948, 16842987, 16842993, 2130903466, 2130903467, 2130903468, 2130903469, 2130903470, 2130903613, 2130903885, 2130904217, 2130904233 };
        STYLEABLE_n5 = new int[] { 2130903569 };
        STYLEABLE_o5 = new int[] { 2130903136 };
        // Fifteen consecutive values, so index i holds 2130904107 + i for i from 0 to 14.
        STYLEABLE_p5 = new int[] { 2130904107, 2130904108, 2130904109, 2130904110, 2130904111, 2130904112, 2130904113, 2130904114, 2130904115, 2130904116, 2130904117, 2130904118, 2130904119, 2130904120, 2130904121 };
        STYLEABLE_F5 = new int[] { 16842970, 16843039, 16843296, 16843364, 2130903243, 2130903317, 2130903379, 2130903520, 2130903551, 2130903610, 2130903867, 2130903868, 2130904183, 2130904184, 2130904257, 2130904266, 2130904462 };
        STYLEABLE_G5 = new int[] { 2130904122, 2130904123, 2130904124, 2130904125, 2130904126 };
        STYLEABLE_M5 = new int[] { 2130904127, 2130904128 };
        STYLEABLE_P5 = new int[] { 2130903344, 2130903345, 2130903346, 2130903347, 2130903348, 2130903350, 2130903351, 2130903352, 2130903353, 2130903354 };
        STYLEABLE_Q5 = new int[] { 2130903333, 2130903334, 2130903335, 2130903336, 2130903337, 2130903338, 2130903339, 2130904194, 2130904197, 2130904249, 2130904250 };
        STYLEABLE_R5 = new int[] { 2130903171, 2130903293, 2130904179 };
        STYLEABLE_S5 = new int[] { 2130903984, 2130903985, 2130903986, 2130903987, 2130903988, 2130903989 };
        STYLEABLE_Z5 = new int[] { 16842766, 16842788, 16843078, 16843486, 16843487, 2130903522, 2130903523, 2130903606, 2130903607, 2130904371, 2130904372, 2130904373, 2130904374, 2130904375, 2130904379, 2130904380, 2130904381, 2130904385, 2130904416, 2130904417, 2130904418, 2130904420 };
        STYLEABLE_a6 = new int[] { 2130904214, 2130904215, 2130904216 };
        STYLEABLE_b6 = new int[] { 16843039, 2130903076, 2130903092, 2130903114, 2130903117, 2130903118, 2130903419, 2130903745 };
        STYLEABLE_c6 = new int[] { 16842930, 16843126, 16843131, 16843362, 2130903851 };
        STYLEABLE_d6 = new int[] { 16842960, 2130903324 };
        // Content equal to the array built for STYLEABLE_h.
        STYLEABLE_e6 = new int[] { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
        // One element. The same value is at index 1 of STYLEABLE_i and index 0 of STYLEABLE_j.
        STYLEABLE_f6 = new int[] { 16843161 };
        STYLEABLE_g6 = new int[] { 2130903380 };
        STYLEABLE_h6 = new int[] { 2130904134, 2130904135, 2130904136, 2130904137, 2130904138, 2130904139, 2130904140, 2130904141, 2130904142, 2130904143, 2130904144, 2130904145, 2130904146 };
        STYLEABLE_v6 = new int[] { 16843044, 16843045, 16843074, 2130904206, 2130904225, 2130904267, 2130904268, 2130904270, 2130904376, 2130904377, 2130904378, 2130904415, 2130904422, 2130904423 };
        STYLEABLE_w6 = new int[] { 2130904452 };
        STYLEABLE_x6 = new int[] { 16842754, 16842994, 16843087 };
        // Runs by one from 2130904271 to 2130904292 (indices 0 to 21). It then skips to 2130904294
        // and 2130904296, so index i no longer equals 2130904271 + i after index 21.
        STYLEABLE_y6 = new int[] { 2130904271, 2130904272, 2130904273, 2130904274, 2130904275, 2130904276, 2130904277, 2130904278, 2130904279, 2130904280, 2130904281, 2130904282, 2130904283, 2130904284, 2130904285, 2130904286, 2130904287, 2130904288, 2130904289, 2130904290, 2130904291, 2130904292, 2130904294, 2130904296, 2130904297, 2130904298 };
        STYLEABLE_z6 = new int[] { 16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130903504, 2130903513, 2130904303, 2130904358 };
        STYLEABLE_A6 = new int[] { 16842901, 16842902, 16842903, 16843087, 16843105, 16843106, 16843107, 16843108, 16843692, 2130903141, 2130903142, 2130904349, 2130904359, 2130904360 };
        STYLEABLE_B6 = new int[] { 2130904353 };
        // One of the longest arrays here, with more than the 49 entries that index 48 requires, so
        // every index constant falls inside it.
        STYLEABLE_C6 = new int[] { 16842766, 16842906, 16843039, 16843071, 16843088, 2130903150, 2130903151, 2130903152, 2130903153, 2130903154, 2130903155, 2130903156, 2130903157, 2130903158, 2130903159, 2130903160, 2130903355, 2130903356, 2130903357, 2130903358, 2130903359, 2130903360, 2130903425, 2130903426, 2130903427, 2130903428, 2130903429, 2130903430, 2130903434, 2130903435, 2130903436, 2130903437, 2130903438, 2130903439, 2130903440, 2130903443, 2130903526, 2130903527, 2130903528, 2130903529, 2130903534, 2130903535, 2130903536, 2130903537, 2130903830, 2130903831, 2130903832, 2130903833, 2130903834, 2130903844, 2130903845, 2130903846, 2130903853, 2130903854, 2130903855, 2130904194, 2130904197, 2130904235, 2130904236, 2130904237, 2130904238, 2130904239, 2130904263, 2130904264, 2130904265 };
        STYLEABLE_D6 = new int[] { 16842804, 2130903431, 2130903432 };
        STYLEABLE_E6 = new int[] { 2130904129, 2130904130, 2130904131, 2130904132, 2130904133 };
        STYLEABLE_K6 = new int[] { 2130904147, 2130904148 };
        STYLEABLE_N6 = new int[] { 16842927, 16843072, 2130903168, 2130903251, 2130903252, 2130903327, 2130903328, 2130903329, 2130903330, 2130903331, 2130903332, 2130903704, 2130903705, 2130903746, 2130903754, 2130903798, 2130903799, 2130903851, 2130904258, 2130904260, 2130904261, 2130904389, 2130904393, 2130904394, 2130904395, 2130904396, 2130904397, 2130904398, 2130904400, 2130904401 };
        STYLEABLE_O6 = new int[] { 16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130903117 };
        STYLEABLE_P6 = new int[] { 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130904424 };
        STYLEABLE_Q6 = new int[] { 16842960, 2130903107, 2130903320, 2130903321, 2130903414, 2130903612, 2130903788, 2130903835, 2130904234, 2130904425, 2130904427 };
        STYLEABLE_R6 = new int[] { 2130903979, 2130903980, 2130903981, 2130903982, 2130903983 };
        STYLEABLE_X6 = new int[] { 2130904149, 2130904150, 2130904151, 2130904152, 2130904153, 2130904154, 2130904155 };
        STYLEABLE_f7 = new int[] { 2130903324, 2130903881, 2130903882, 2130903883, 2130903884 };
        STYLEABLE_g7 = new int[] { 16842752, 16842970, 2130903820, 2130903823, 2130904368 };
        STYLEABLE_h7 = new int[] { 16842964, 2130903117, 2130903118 };
        STYLEABLE_i7 = new int[] { 16842948 };
        STYLEABLE_j7 = new int[] { 16842960, 16842994, 16842995 };
        STYLEABLE_k7 = new int[] { 16842960, 2130903040, 2130903041, 2130903237, 2130903414, 2130903552, 2130903553, 2130903788, 2130903793, 2130903814, 2130903835, 2130904193, 2130904425, 2130904450, 2130904457 };
        // 22 consecutive values, so index i holds 2130904156 + i for i from 0 to 21.
        STYLEABLE_l7 = new int[] { 2130904156, 2130904157, 2130904158, 2130904159, 2130904160, 2130904161, 2130904162, 2130904163, 2130904164, 2130904165, 2130904166, 2130904167, 2130904168, 2130904169, 2130904170, 2130904171, 2130904172, 2130904173, 2130904174, 2130904175, 2130904176, 2130904177 };
        // One element. Its value 2130903319 also appears inside STYLEABLE_o0 at a later position.
        STYLEABLE_m7 = new int[] { 2130903319 };
    }
}
