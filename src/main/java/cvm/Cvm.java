package cvm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class Cvm {
	// Cvm constants
	private static final String INVALID_MEMORY_ACCESS = "Invalid memory access";
	private static final String STACK_UNDERFLOW = "Stack underflow";

	// Memory and stack are specific to this implementation.
	// These are real elements of the virtual machine.
	// Note that many things in this implementation, such as the instruction
	// set, would vary from one implementation to another.
	// Anything that would not vary between implentations should be
	// either in the base class or perhaps not built in to the classes at all.
	// For implementation, this implementation has a stack and a ram,
	// but these will vary between implementations.
	private Stack<Double> stack = new Stack<Double>();
	/**
	 * Keyed by integer location; a location exists only after a STORE to it, and any int,
	 * including negative, is accepted.
	 */
	private Map<Integer, Double> memory = new HashMap<Integer, Double>();

	// History is something that would be true for all virtual machines.
	// It records the instructions carried out, and records key statistics.
	private StringBuffer history = new StringBuffer();
	/**
	 * Counts only instructions that completed; a failing instruction is neither counted nor
	 * recorded.
	 */
	private Long numHistory = 0L;

	// Main build a VM and allow the user to enter instructions.
	public static void main(String[] args) {
		Cvm cvm = new Cvm();

		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));

		while (true) {
			System.out.print("CVM > ");

			String line;
			try {
				line = br.readLine();
			} catch (IOException e) {
				System.out.println("Error: " + e.getMessage());
				break;
			}

			// End of input is treated like "exit".
			if (line == null || line.toLowerCase().equals("exit")) {
				// Show statistics when the program exits.
				cvm.showStats();
				break;
			}

			// Execute the line, which may hold several instructions
			// separated by ';'.
			cvm.execute(line);
		}
	}

	public void execute(String in) {
		// Parse all instructions before executing any of them
		// Note: this might not be ideal for a real implementation.
		// It is done here to simplify the user experience.
		// An implementation approach that carries out the instructions
		// as soon as they are parsed might be better.
		// If implemented like that, a bit might need to be added to
		// the instructions to force it to read a block of code.
		// That could be a simple command that means the end of the
		// instructions that compose a block.
		Parser parser = new Parser();
		// A null list means some instruction failed to parse, so nothing on the line runs.
		List<Instruction> instructions = parser.parse(in);
		if (instructions != null) {
			execute(instructions);
		}
	}

	/**
	 * Only statistics are cleared; stack and memory keep their contents.
	 */
	public void resetStats() {
		numHistory = 0L;
		history = new StringBuffer();
	}

	public void showStats() {
		System.out.println();
		System.out.println("CVM statistics");
		System.out.println("--------------");
		System.out.println("Number of instructions executed: " + numHistory.toString());
		System.out.println("Execution sequence:");
		System.out.println(history.toString());
	}

	private void execute(List<Instruction> instructions) {
		// Run each instruction.
		// If any instruction fails, then time to stop the execution.
		for (Instruction instruction : instructions) {
			try {
				execute(instruction);
				numHistory++;
				history.append(instruction.toString());
				history.append("\n");
			} catch (Exception e) {
				error(instruction, e.getMessage());
				// Stop at the first failure; stack and memory changes made by earlier instructions
				// on the line are kept.
				break;
			}
		}
	}

	private void execute(Instruction instruction) throws Exception {
		// Route the instruction to handle the code.
		Double value;
		Double loc;
		// No default branch, so a bytecode without a case here would do nothing.
		switch (instruction.getBytecode()) {
			case LOAD:
				value = getMem(instruction.getArgument());
				push(value);
				break;
			case STORE:
				value = pop();
				loc = instruction.getArgument();
				setMem(loc, value);
				break;
			case CONST:
				push(instruction.getArgument());
				break;
			case ADD:
			case SUB:
			case MUL:
			case DIV:
			case POW:
				executeBinOp(instruction);
				break;
			case PRINT:
				value = pop();
				System.out.println(value.toString());
				break;
			case SIN:
			case COS:
			case TAN:
			case EXP:
			case LOG:
			case LOG10:
				execOp(instruction);
				break;
		}
	}

	private void execOp(Instruction instruction) throws Exception {
		// The operand is popped before dispatch; out-of-domain input yields NaN, e.g. LOG of -1,
		// which is pushed without error.
		Double value = pop();
		switch (instruction.getBytecode()) {
			case SIN:
				value = Math.sin(value);
				push(value);
				break;
			case COS:
				value = Math.cos(value);
				push(value);
				break;
			case TAN:
				value = Math.tan(value);
				push(value);
				break;
			case EXP:
				value = Math.exp(value);
				push(value);
				break;
			case LOG:
				value = Math.log(value);
				push(value);
				break;
			case LOG10:
				value = Math.log10(value);
				push(value);
				break;
		}
	}

	private void executeBinOp(Instruction instruction) throws Exception {
		// Get the two values that should be operated on.
		Double valueT = pop();  // Top of the stack
		Double valueB = pop();  // Bottom of the stack
		Double valueResult;
		switch (instruction.getBytecode()) {
			case ADD:
				valueResult = valueB + valueT;
				push(valueResult);
				break;
			case SUB:
				valueResult = valueB - valueT;
				push(valueResult);
				break;
			case MUL:
				valueResult = valueB * valueT;
				push(valueResult);
				break;
			case DIV:
				// Double division: dividing by 0 pushes Infinity or NaN instead of failing.
				valueResult = valueB / valueT;
				push(valueResult);
				break;
			case POW:
				valueResult = Math.pow(valueB, valueT);
				push(valueResult);
				break;
		}
	}

	private void push(Double f) {
		stack.push(f);
	}

	private Double pop() throws Exception {
		if (stack.empty()) {
			throw new Exception(STACK_UNDERFLOW);
		}
		return stack.pop();
	}

	private Double getMem(Double loc) throws Exception {
		// intValue truncates toward zero; parsed LOAD and STORE locations are already whole, so
		// nothing is lost.
		Integer iLoc = loc.intValue();
		return getMem(iLoc);
	}

	private Double getMem(Integer loc) throws Exception {
		Double value = memory.get(loc);
		// A missing key means nothing was ever stored at that location.
		if (value == null) {
			throw new Exception(INVALID_MEMORY_ACCESS);
		}
		return value;
	}

	private void setMem(Double loc, Double value) {
		Integer iLoc = loc.intValue();
		setMem(iLoc, value);
	}

	private void setMem(Integer loc, Double value) {
		memory.put(loc, value);
	}

	public void error(Instruction instruction, String msg) {
		System.out.println(instruction.toString());
		System.out.println(msg);
	}
}
