/* Replacement of the outside JavaScript parser library that the editor calls (see README, stubs/). */
package org.mozilla.javascript.parser;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.parser.model.internal.InternalModelBuilder;
import org.mozilla.javascript.parser.syntaxtree.JSInstruction;
import org.mozilla.javascript.parser.syntaxtree.JSSyntaxTree;
import org.mozilla.javascript.parser.syntaxtree.instructions.JSExpressionPart;
import org.mozilla.javascript.parser.syntaxtree.instructions.JSFunctionDeclaration;
import org.mozilla.javascript.parser.syntaxtree.instructions.JSVariableDeclaration;
import org.mozilla.javascript.parser.syntaxtree.instructions.exprparts.JSExpressionChain;
import org.mozilla.javascript.parser.syntaxtree.instructions.exprparts.JSNameChain;
import org.mozilla.javascript.parser.syntaxtree.instructions.exprparts.JSRegExpChain;

/**
 * Builds the syntax tree from the tokens, tolerating errors: whatever cannot be read is skipped.
 * It also collects what the program checks: returns outside functions, assignments in conditions
 * or expressions, and the names that are read.
 */
class JSParser {
	private static final int STATEMENT = 0, CONDITION = 1, NESTED = 2;

	private JSProgram program;
	private JSToken[] all;
	private List significant = new ArrayList();
	private int p;
	private JSToken last;
	private JSFunctionDeclaration scope;
	private int functionDepth;
	private int operators;

	/** return tokens outside any function */
	List topReturns = new ArrayList();
	/** {first token, assignment token} pairs of assignments in conditions or expressions */
	List assignments = new ArrayList();
	/** the JSNameChains that begin a chain that is read */
	List reads = new ArrayList();

	JSParser(JSProgram program, JSToken[] all) {
		this.program = program;
		this.all = all;
		for (int i = 0; i < all.length; i++)
			if (all[i].isSignificant())
				significant.add(all[i]);
	}

	JSSyntaxTree parse() {
		JSFunctionDeclaration root = new JSFunctionDeclaration(program, all[0], null);
		scope = root;
		while (!peek().isEOF()) {
			int before = p;
			parseStatement(root);
			if (p == before)
				next();
		}
		root.setLastToken(all[all.length - 1]);
		assign(root);
		return new JSSyntaxTree(root);
	}

	/**
	 * Gives each significant token the deepest instruction around it, unless it has one.
	 */
	private void assign(JSInstruction instr) {
		for (int i = 0; i < instr.getChildren().size(); i++)
			assign((JSInstruction) instr.getChildren().get(i));
		for (int i = instr.getFirstToken().index; i <= instr.getLastToken().index; i++)
			if (all[i].instruction == null && all[i].isSignificant() && all[i].token != JSToken.DOT)
				all[i].instruction = instr;
	}

	private JSToken peek() {
		return peek(0);
	}

	private JSToken peek(int ahead) {
		return p + ahead < significant.size() ? (JSToken) significant.get(p + ahead) : all[all.length - 1];
	}

	private JSToken next() {
		JSToken t = peek();
		if (!t.isEOF()) {
			p++;
			last = t;
		}
		return t;
	}

	private boolean is(int code) {
		return peek().token == code;
	}

	private boolean isText(String text) {
		return peek().text.equals(text);
	}

	private void expect(int code) {
		if (is(code))
			next();
	}

	private void expectText(String text) {
		if (isText(text))
			next();
	}

	private void end(JSInstruction instr) {
		if (last != null)
			instr.setLastToken(last);
	}

	private boolean newlineBefore(JSToken t) {
		for (int i = t.index - 1; i >= 0 && !all[i].isSignificant(); i--)
			if (all[i].text.indexOf('\n') >= 0 || all[i].text.indexOf('\r') >= 0)
				return true;
		return false;
	}

	/** The type named by a cast comment among the tokens right before or after t, or null. */
	private String castNear(JSToken t, int direction) {
		for (int i = t.index + direction; i >= 0 && i < all.length && !all[i].isSignificant(); i += direction)
			if (all[i].token == JSToken.CAST)
				return program.getCastTokenString(all[i]);
		return null;
	}

	private JSInstruction statement(JSInstruction parent, String kind) {
		JSInstruction stmt = new JSInstruction(program, kind, next());
		parent.add(stmt);
		return stmt;
	}

	private void parseStatement(JSInstruction parent) {
		JSToken t = peek();
		JSInstruction stmt;
		switch (t.token) {
		case JSToken.FUNCTION:
			parent.add(parseFunction(true));
			return;
		case JSToken.VAR:
			next();
			parseVariables(parent);
			expect(JSToken.SEMI);
			return;
		case JSToken.LC:
			parseBlock(statement(parent, "block"));
			return;
		case JSToken.IF:
			stmt = statement(parent, "if");
			parseCondition(stmt);
			parseStatement(stmt);
			if (is(JSToken.ELSE)) {
				next();
				parseStatement(stmt);
			}
			break;
		case JSToken.WHILE:
		case JSToken.WITH:
			stmt = statement(parent, t.text);
			parseCondition(stmt);
			parseStatement(stmt);
			break;
		case JSToken.DO:
			stmt = statement(parent, "do");
			parseStatement(stmt);
			if (is(JSToken.WHILE)) {
				next();
				parseCondition(stmt);
			}
			expect(JSToken.SEMI);
			break;
		case JSToken.FOR:
			stmt = statement(parent, "for");
			parseFor(stmt);
			break;
		case JSToken.SWITCH:
			stmt = statement(parent, "switch");
			expect(JSToken.LP);
			parseExpression(stmt, NESTED, true);
			expect(JSToken.RP);
			expect(JSToken.LC);
			while (!is(JSToken.RC) && !peek().isEOF()) {
				int before = p;
				if (is(JSToken.CASE) || is(JSToken.DEFAULT)) {
					if (next().token == JSToken.CASE)
						parseExpression(stmt, NESTED, false);
					expectText(":");
				} else {
					parseStatement(stmt);
				}
				if (p == before)
					next();
			}
			expect(JSToken.RC);
			break;
		case JSToken.TRY:
			stmt = statement(parent, "try");
			parseStatement(stmt);
			if (is(JSToken.CATCH)) {
				next();
				expect(JSToken.LP);
				if (is(JSToken.NAME))
					scope.getScope().put(next().text, InternalModelBuilder.createDefinedVariable(last.text, "Error"));
				expect(JSToken.RP);
				parseStatement(stmt);
			}
			if (is(JSToken.FINALLY)) {
				next();
				parseStatement(stmt);
			}
			break;
		case JSToken.RETURN:
			stmt = statement(parent, "return");
			if (functionDepth == 0)
				topReturns.add(t);
			if (!is(JSToken.SEMI) && !is(JSToken.RC) && !peek().isEOF() && !newlineBefore(peek()))
				parseExpression(stmt, STATEMENT, true);
			expect(JSToken.SEMI);
			break;
		case JSToken.BREAK:
		case JSToken.CONTINUE:
			stmt = statement(parent, t.text);
			if (is(JSToken.NAME) && !newlineBefore(peek()))
				next();
			expect(JSToken.SEMI);
			break;
		case JSToken.SEMI:
			next();
			return;
		default:
			if (t.token == JSToken.NAME && peek(1).text.equals(":")) {
				stmt = statement(parent, "label");
				next();
				end(stmt);
				return;
			}
			if (t.text.equals("throw")) {
				stmt = statement(parent, "throw");
				parseExpression(stmt, STATEMENT, true);
			} else {
				stmt = parseExpression(parent, STATEMENT, true);
			}
			expect(JSToken.SEMI);
		}
		end(stmt);
	}

	private void parseBlock(JSInstruction block) {
		while (!is(JSToken.RC) && !peek().isEOF()) {
			int before = p;
			parseStatement(block);
			if (p == before)
				next();
		}
		expect(JSToken.RC);
		end(block);
	}

	private void parseCondition(JSInstruction stmt) {
		expect(JSToken.LP);
		parseExpression(stmt, CONDITION, true);
		expect(JSToken.RP);
	}

	private void parseFor(JSInstruction stmt) {
		expect(JSToken.LP);
		if (is(JSToken.VAR)) {
			next();
			parseVariables(stmt);
		} else if (!is(JSToken.SEMI)) {
			parseExpression(stmt, STATEMENT, true);
		}
		if (isText("in")) {
			next();
			parseExpression(stmt, NESTED, true);
		} else if (is(JSToken.SEMI)) {
			next();
			if (!is(JSToken.SEMI))
				parseExpression(stmt, CONDITION, true);
			expect(JSToken.SEMI);
			if (!is(JSToken.RP))
				parseExpression(stmt, STATEMENT, true);
		}
		expect(JSToken.RP);
		parseStatement(stmt);
	}

	private void parseVariables(JSInstruction parent) {
		while (is(JSToken.NAME)) {
			JSToken name = next();
			JSVariableDeclaration decl = new JSVariableDeclaration(program, name, castNear(name, -1));
			parent.add(decl);
			scope.getScope().put(name.text, decl);
			name.instruction = decl;
			if (isText("=")) {
				next();
				JSInstruction init = parseExpression(decl, STATEMENT, false);
				if (operators == 0 && init.getChildren().size() == 1)
					decl.setInitializer((JSExpressionPart) init.getChildren().get(0));
			}
			end(decl);
			if (!is(JSToken.COMMA))
				break;
			next();
		}
	}

	private JSFunctionDeclaration parseFunction(boolean declaration) {
		JSToken start = next();
		JSToken name = is(JSToken.NAME) ? next() : null;
		JSFunctionDeclaration fn = new JSFunctionDeclaration(program, start, name == null ? null : name.text);
		JSFunctionDeclaration outer = scope;
		if (name != null)
			(declaration ? outer : fn).getScope().put(name.text, fn);
		expect(JSToken.LP);
		while (is(JSToken.NAME) || is(JSToken.COMMA)) {
			if (next().token == JSToken.NAME) {
				fn.addParameter(last.text);
				fn.getScope().put(last.text, InternalModelBuilder.createDefinedVariable(last.text, "Object"));
			}
		}
		fn.getScope().put("arguments", InternalModelBuilder.createDefinedVariable("arguments", "Object"));
		expect(JSToken.RP);
		fn.setReturnType(castNear(last, 1));
		scope = fn;
		functionDepth++;
		if (is(JSToken.LC)) {
			next();
			parseBlock(fn);
		}
		functionDepth--;
		scope = outer;
		end(fn);
		return fn;
	}

	/**
	 * Reads operands joined by operators. In a condition, or nested in another expression, an
	 * assignment is recorded.
	 */
	private JSInstruction parseExpression(JSInstruction parent, int context, boolean allowComma) {
		JSToken first = peek();
		JSInstruction expr = new JSInstruction(program, "expression", first);
		parent.add(expr);
		int count = 0;
		int ternary = 0;
		while (true) {
			while (isUnary(peek())) {
				next();
				count++;
			}
			if (!parseOperand(expr))
				break;
			while ((isText("++") || isText("--")) && !newlineBefore(peek())) {
				next();
				count++;
			}
			JSToken op = peek();
			if (op.token == JSToken.OPERATOR && (!isUnary(op) || op.text.equals("+") || op.text.equals("-"))
					&& (!op.text.equals(":") || ternary > 0) || op.text.equals("in") || op.token == JSToken.INSTANCEOF
					|| allowComma && op.token == JSToken.COMMA) {
				if (op.text.equals("=") && context != STATEMENT)
					assignments.add(new JSToken[] { first, op });
				if (op.text.equals("?"))
					ternary++;
				else if (op.text.equals(":"))
					ternary--;
				next();
				count++;
				continue;
			}
			break;
		}
		end(expr);
		operators = count;
		return expr;
	}

	/** Whether t is a prefix operator; of these, only + and - also join two operands. */
	private boolean isUnary(JSToken t) {
		return t.token == JSToken.TYPEOF || t.text.equals("delete") || t.text.equals("void") || t.text.equals("!")
				|| t.text.equals("~") || t.text.equals("-") || t.text.equals("+") || t.text.equals("++")
				|| t.text.equals("--");
	}

	private boolean parseOperand(JSInstruction expr) {
		JSToken t = peek();
		JSExpressionPart chain = new JSExpressionPart(program, t);
		if (!parsePrimary(chain))
			return false;
		expr.add(chain);
		while (true) {
			JSInstruction part = (JSInstruction) chain.getChildren().get(chain.getChildren().size() - 1);
			if (is(JSToken.DOT)) {
				next().instruction = part;
				JSToken name = peek();
				if (name.token != JSToken.NAME && (!name.isWord() || newlineBefore(name)))
					break;
				addName(chain, next());
			} else if (is(JSToken.LP) || is(JSToken.LB)) {
				JSExpressionChain ec = new JSExpressionChain(program, is(JSToken.LP) ? "call" : "index", next());
				chain.add(ec);
				parseList(ec, last.token + 1);
			} else {
				break;
			}
		}
		end(chain);
		return true;
	}

	private void addName(JSExpressionPart chain, JSToken name) {
		JSNameChain nc = new JSNameChain(program, name);
		chain.add(nc);
		name.instruction = nc;
	}

	private boolean parsePrimary(JSExpressionPart chain) {
		JSToken t = peek();
		JSExpressionChain ec;
		switch (t.token) {
		case JSToken.NAME:
			addName(chain, next());
			if (!isText("="))
				reads.add(chain.getChildren().get(0));
			return true;
		case JSToken.FUNCTION:
			chain.add(parseFunction(false));
			return true;
		case JSToken.REGEXP:
			chain.add(new JSRegExpChain(program, next()));
			return true;
		case JSToken.STRING:
		case JSToken.NUMBER:
		case JSToken.TRUE:
		case JSToken.FALSE:
		case JSToken.NULL:
		case JSToken.THIS:
			String kind = t.token == JSToken.STRING ? "String" : t.token == JSToken.NUMBER ? "Number"
					: t.token == JSToken.NULL || t.token == JSToken.THIS ? t.text : "Boolean";
			chain.add(new JSExpressionChain(program, kind, next()));
			return true;
		case JSToken.NEW:
			ec = new JSExpressionChain(program, "new", next());
			chain.add(ec);
			if (is(JSToken.NAME)) {
				JSExpressionPart type = new JSExpressionPart(program, peek());
				ec.add(type);
				addName(type, next());
				reads.add(type.getChildren().get(0));
				while (is(JSToken.DOT) && peek(1).token == JSToken.NAME) {
					next().instruction = (JSInstruction) type.getChildren().get(type.getChildren().size() - 1);
					addName(type, next());
				}
				end(type);
			}
			if (is(JSToken.LP)) {
				next();
				parseList(ec, JSToken.RP);
			}
			end(ec);
			return true;
		case JSToken.LP:
			ec = new JSExpressionChain(program, "paren", next());
			chain.add(ec);
			parseExpression(ec, NESTED, true);
			expect(JSToken.RP);
			end(ec);
			return true;
		case JSToken.LB:
			ec = new JSExpressionChain(program, "Array", next());
			chain.add(ec);
			parseList(ec, JSToken.RB);
			return true;
		case JSToken.LC:
			ec = new JSExpressionChain(program, "Object", next());
			chain.add(ec);
			while (!is(JSToken.RC) && !peek().isEOF()) {
				int before = p;
				next();
				if (isText(":")) {
					next();
					parseExpression(ec, NESTED, false);
				}
				if (is(JSToken.COMMA))
					next();
				else if (p == before + 1 && !is(JSToken.RC))
					break;
			}
			expect(JSToken.RC);
			end(ec);
			return true;
		}
		return false;
	}

	/**
	 * Reads comma-separated expressions up to the closing token, which the opening one has already
	 * been read for.
	 */
	private void parseList(JSInstruction parent, int close) {
		while (!is(close) && !peek().isEOF()) {
			int before = p;
			if (!is(JSToken.COMMA))
				parseExpression(parent, NESTED, false);
			if (is(JSToken.COMMA))
				next();
			else if (p == before || !is(close))
				break;
		}
		expect(close);
		end(parent);
	}
}
