package cvm;

// Bytecode enumeration.
// This defines the bytecodes implemented by cvm

// Create an enumeration to hold the list of bytecodes.
// Note that the names of the types are what is used to initialize values.
// There is also a function to retrieve the bytecode from its name
// given as a string.
public enum Bytecode {
	LOAD, STORE,
	CONST,
	ADD, SUB, MUL, DIV, POW, PRINT,
	SIN, COS, TAN, EXP, LOG, LOG10;

	public static Bytecode getBytecode(String in) {
		// If a bad bytecode, this validates and returns null if invalid.
		// Otherwise it returns the Bytecode.
		for (Bytecode b : Bytecode.values()) {
			// Matching ignores case, so "add" gives ADD; a null name throws NullPointerException
			// rather than returning null.
			if (in.toUpperCase().equals(b.toString())) {
				return b;
			}
		}
		return null;
	}
}
