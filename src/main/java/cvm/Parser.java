package cvm;

import java.util.ArrayList;
import java.util.List;

public class Parser {
	private static String SYNTAX_ERROR = "Syntax Error";
	private static String UNKNOWN_INSTRUCTION = "Unknown cvm.Instruction";
	private static String INVALID_MEMORY_LOCATION = "Invalid memory location";

	public List<Instruction> parse(String in) {
		// Split into instructions on new lines and on the ';' separator.
		List<Instruction> instructionList = new ArrayList<Instruction>();

		// An empty segment, from an empty line or ";;", becomes "" and fails as an unknown
		// instruction; trailing separators are dropped by split.
		String[] inArray = in.split("[;\n]");
		for (String instructionText : inArray) {
			// Trimming keeps split from yielding an empty first element when the text has leading
			// whitespace.
			instructionText = instructionText.trim();

			try {
				Instruction instruction = parseInstruction(instructionText);
				instructionList.add(instruction);
			} catch (Exception e) {
				error(instructionText, e.getMessage());
				// Null tells the caller parsing failed, discarding instructions already parsed
				// from the line.
				instructionList = null;
				break;
			}
		}
		return instructionList;
	}

	private Instruction parseInstruction(String in) throws Exception {
		// The instruction will be composed of a bytecode argument and possibly an operand.
		// Split the instruction into components based on white space.
		// If everything is correct, the first element will be the bytecode,
		// and the second will be the operand if present.
		String[] elements = in.split("\\s+");
		String argument = null;
		switch (elements.length) {
			case 0:
				throw new Exception(SYNTAX_ERROR);
			case 1:
				break;
			case 2:
				argument = elements[1];
				break;
			default:
				throw new Exception(SYNTAX_ERROR);
		}

		Bytecode bytecode = Bytecode.getBytecode(elements[0]);
		if (bytecode == null) {
			throw new Exception(UNKNOWN_INSTRUCTION);
		}
		return parseInstruction(bytecode, argument);
	}

	private Instruction parseInstruction(Bytecode bytecode, String argument) throws Exception {
		Double floatArgument = null;

		switch (bytecode) {
			case ADD:
			case SUB:
			case MUL:
			case DIV:
			case POW:
			case SIN:
			case COS:
			case TAN:
			case EXP:
			case LOG:
			case LOG10:
			case PRINT:
				if (argument != null) {
					throw new Exception(SYNTAX_ERROR);
				}
				break;
			default:
				// LOAD, STORE and CONST require an argument.
				if (argument == null) {
					throw new Exception(SYNTAX_ERROR);
				}
				switch (bytecode) {
					case LOAD:
					case STORE:
						try {
							// parseInt rejects fractions like 1.5 and values beyond int range;
							// negative locations are accepted.
							Integer integerArgument = Integer.parseInt(argument);
							floatArgument = integerArgument.doubleValue();
						} catch (Exception e) {
							throw new Exception(INVALID_MEMORY_LOCATION);
						}
						break;
					default:
						// A malformed number throws NumberFormatException, whose own message is
						// reported instead of the syntax error.
						floatArgument = Double.parseDouble(argument);
						break;
				}
				break;
		}
		return new Instruction(bytecode, floatArgument);
	}

	public void error(String instructionText, String msg) {
		System.out.println(instructionText);
		System.out.println(msg);
	}
}
