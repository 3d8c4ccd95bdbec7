package cvm;

//  The Instruction type defines an instruction for this virtual machine.
//  An instruction can be anything understood by the implementation.
//  For this implementation an instruction consists of a bytecode and
//  an argument.  A bytecode is always required.  An argument is either
//  always present or always absent, depending upon the bytecode.
public class Instruction {
	private Bytecode bytecode;
	private Double argument;

	public Instruction(Bytecode bytecode, Double argument) {
		this.bytecode = bytecode;
		this.argument = argument;
	}

	public Bytecode getBytecode() {
		return this.bytecode;
	}

	public Double getArgument() {
		return this.argument;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(bytecode.toString());
		// Bytecodes without an argument print only their name, e.g. "ADD".
		if (argument != null) {
			sb.append(" ");
			// Locations print as integers, e.g. 5.0 as "5"; other arguments use Double.toString,
			// so CONST 3 prints "CONST 3.0".
			if ((bytecode == Bytecode.LOAD) || (bytecode ==Bytecode.STORE)) {
				Integer mem = argument.intValue();
				sb.append(mem.toString());
			} else {
				sb.append(argument.toString());
			}
		}
		return sb.toString();
	}
}
