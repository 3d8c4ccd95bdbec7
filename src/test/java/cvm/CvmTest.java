/*
 * Tests for Cvm that drive one shared instance through execute, showStats, resetStats or the
 * static main, with System.out sent to an in-memory buffer so printed text can be compared
 * exactly. The run, stats and main helpers each clear the buffer first, so each returns only the
 * output of its own call. The Cvm keeps stack, memory and statistics across calls within a test,
 * and the error and reset tests rely on that.
 */
package cvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CvmTest {
	private static final String NL = System.lineSeparator();

	private final PrintStream originalOut = System.out;
	private final InputStream originalIn = System.in;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final Cvm cvm = new Cvm();

	@Before
	public void captureOutput() {
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void restore() {
		System.setOut(originalOut);
		// System.in is restored as well because the main helper replaces it.
		System.setIn(originalIn);
	}

	private String run(String line) {
		out.reset();
		cvm.execute(line);
		return out.toString();
	}

	private String stats() {
		out.reset();
		cvm.showStats();
		return out.toString();
	}

	private String main(String input) {
		// main reads its command lines from System.in, so the input text is supplied as bytes.
		System.setIn(new ByteArrayInputStream(input.getBytes()));
		out.reset();
		Cvm.main(new String[0]);
		return out.toString();
	}

	private static String lines(String... lines) {
		// Each printed line ends with a separator, so one is appended after the last line too:
		// lines("5.0", "12.0") gives "5.0" + NL + "12.0" + NL.
		return String.join(NL, lines) + NL;
	}

	@Test
	public void mainRunsLinesAndShowsStatisticsOnExitOrEndOfInput() {
		// "CVM > " is printed without a newline before each line is read. Two lines run, then the
		// third prompt meets Exit or end of input and statistics follow, so "const 9" never runs.
		String expected = "CVM > CVM > 5.0" + NL + "CVM > " + lines("", "CVM statistics", "--------------",
				"Number of instructions executed: 4", "Execution sequence:", "CONST 2.0", "CONST 3.0", "ADD", "PRINT", "");
		assertEquals(expected, main("const 2; const 3\nadd; print\nExit\nconst 9; print\n"));
		assertEquals(expected, main("const 2; const 3\nadd; print\n"));
	}

	@Test
	public void arithmeticPrintsTheResult() {
		assertEquals(lines("5.0", "12.0"), run("const 2; const 3; add; print; const 4; const 3; mul; print"));
	}

	@Test
	public void operandOrderIsBottomThenTop() {
		// The value pushed first is the left operand: 2 then 3 with sub gives 2 - 3 = -1.0.
		assertEquals(lines("-1.0", "0.5", "8.0", "Infinity"),
				run("const 2; const 3; sub; print; const 2; const 4; div; print; const 2; const 3; pow; print;"
						+ " const 1; const 0; div; print"));
	}

	@Test
	public void mathFunctions() {
		assertEquals(lines("0.0", "1.0", "0.0", "1.0", "0.0", "2.0", "NaN"),
				run("const 0; sin; print; const 0; cos; print; const 0; tan; print; const 0; exp; print;"
						+ " const 1; log; print; const 100; log10; print; const -1; log; print"));
	}

	@Test
	public void storeAndLoadKeepValuesByLocation() {
		assertEquals(lines("7.0", "-2.0", "7.0"),
				run("const 7; store 1; const -2; store -1; load 1; print; load -1; print; load 1; print"));
	}

	@Test
	public void severalInstructionsOnOneLineRunInOrder() {
		assertEquals(lines("1.0", "2.0"), run("const 1; print\n  const 2 ;print;"));
	}

	@Test
	public void parseErrorRejectsTheWholeLine() {
		// A parse error prints the offending piece and a message, and no part of the line runs,
		// not even the earlier print, so the count stays 0.
		assertEquals(lines("foo", "Unknown cvm.Instruction"), run("const 1; print; foo"));
		assertEquals(lines("", "Unknown cvm.Instruction"), run("const 1; print;; print"));
		assertEquals(lines("load", "Syntax Error"), run("const 1; print; load"));
		assertEquals(lines("add 1", "Syntax Error"), run("const 1; print; add 1"));
		assertEquals(lines("const 1 2", "Syntax Error"), run("const 1; print; const 1 2"));
		assertEquals(lines("store 1.5", "Invalid memory location"), run("const 1; print; store 1.5"));
		assertEquals(lines("const x", "For input string: \"x\""), run("const 1; print; const x"));
		assertTrue(stats().contains("Number of instructions executed: 0" + NL));
	}

	@Test
	public void runErrorStopsTheLineAndKeepsWhatRanBefore() {
		// At a run error the failing instruction and message are printed, and later instructions
		// are skipped. The count of 6 is const 1, print, const 4, store 2, load 2 and print.
		assertEquals(lines("1.0", "PRINT", "Stack underflow"), run("const 1; print; print; const 5; print"));
		assertEquals(lines("LOAD 3", "Invalid memory access"), run("const 4; store 2; load 3"));
		assertEquals(lines("4.0"), run("load 2; print"));
		assertTrue(stats().endsWith(lines("Number of instructions executed: 6", "Execution sequence:",
				"CONST 1.0", "PRINT", "CONST 4.0", "STORE 2", "LOAD 2", "PRINT", "")));
	}

	@Test
	public void resetStatsClearsStatisticsButKeepsStackAndMemory() {
		run("const 5; store 0; const 6");
		assertTrue(stats().contains("Number of instructions executed: 3" + NL));
		cvm.resetStats();
		assertEquals(lines("", "CVM statistics", "--------------", "Number of instructions executed: 0",
				"Execution sequence:", ""), stats());
		// The stack still holds 6 and location 0 still holds 5 after the reset.
		assertEquals(lines("6.0", "5.0"), run("print; load 0; print"));
		assertTrue(stats().endsWith(lines("Number of instructions executed: 3", "Execution sequence:",
				"PRINT", "LOAD 0", "PRINT", "")));
	}
}
