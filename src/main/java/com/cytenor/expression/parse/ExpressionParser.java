/*
 * Turns formula text into an Expression tree by recursive descent: parse calls parseAdditive,
 * which descends through multiplicative, unary, power and primary levels, one method per binding
 * strength, each building nodes from the operands the next tighter level returns. The text and a
 * cursor live in fields that every parse call resets, so one instance handles one parse at a time.
 * Errors it detects are thrown as IllegalArgumentException built by error.
 */
package com.cytenor.expression.parse;

import com.cytenor.expression.BinaryExpression;
import com.cytenor.expression.BinaryOperator;
import com.cytenor.expression.ConstantExpression;
import com.cytenor.expression.Expression;
import com.cytenor.expression.FunctionExpression;
import com.cytenor.expression.NamedConstantExpression;
import com.cytenor.expression.UnaryExpression;
import com.cytenor.expression.UnaryOperator;
import com.cytenor.expression.VariableExpression;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Reads formula text: numbers, variables, named constants, {@code + - * / % ^}, unary minus,
 * brackets and {@code name(arg, ...)} calls. {@code ^} binds tighter than unary minus and is
 * right-associative; the other operators are left-associative.
 */
public final class ExpressionParser {
    /**
     * Only these exact lowercase names become named constants; PI or E parse as variables.
     */
    private static final Set<String> NAMED_CONSTANTS = Set.of("pi", "e");

    private String text;
    private int position;

    public Expression parse(String text) {
        this.text = text;
        this.position = 0;
        Expression expression = parseAdditive();
        skipSpace();
        // Input must be used up: "x y" fails with unexpected 'y' at position 3.
        if (position < text.length()) {
            throw error("unexpected '" + text.charAt(position) + "'");
        }
        return expression;
    }

    private Expression parseAdditive() {
        // Loops rather than recursing on the right, so a - b - c groups as (a - b) - c.
        Expression left = parseMultiplicative();
        while (true) {
            if (accept('+')) {
                left = new BinaryExpression(BinaryOperator.ADD, left, parseMultiplicative());
            } else if (accept('-')) {
                left = new BinaryExpression(BinaryOperator.SUBTRACT, left, parseMultiplicative());
            } else {
                return left;
            }
        }
    }

    private Expression parseMultiplicative() {
        Expression left = parseUnary();
        while (true) {
            if (accept('*')) {
                left = new BinaryExpression(BinaryOperator.MULTIPLY, left, parseUnary());
            } else if (accept('/')) {
                left = new BinaryExpression(BinaryOperator.DIVIDE, left, parseUnary());
            } else if (accept('%')) {
                left = new BinaryExpression(BinaryOperator.MODULO, left, parseUnary());
            } else {
                return left;
            }
        }
    }

    private Expression parseUnary() {
        if (!accept('-')) {
            return parsePower();
        }
        skipSpace();
        // Checked before parsing the operand moves the cursor; folding also needs the operand
        // itself to be a bare constant, so -3 becomes the constant -3, -3 ^ 2 stays a negation of
        // 3 ^ 2, and --3 negates the constant -3.
        boolean literal = position < text.length() && isNumberStart(position);
        Expression operand = parseUnary();
        if (literal && operand instanceof ConstantExpression constant) {
            return new ConstantExpression(-constant.value());
        }
        return new UnaryExpression(UnaryOperator.NEGATE, operand);
    }

    private Expression parsePower() {
        Expression base = parsePrimary();
        if (accept('^')) {
            // The exponent goes through parseUnary, allowing 2 ^ -3 and nesting 2 ^ 3 ^ 4 as 2 ^
            // (3 ^ 4).
            return new BinaryExpression(BinaryOperator.POWER, base, parseUnary());
        }
        return base;
    }

    private Expression parsePrimary() {
        skipSpace();
        if (position >= text.length()) {
            throw error("unexpected end of formula");
        }
        if (accept('(')) {
            Expression inner = parseAdditive();
            expect(')');
            return inner;
        }
        if (isNumberStart(position)) {
            return parseNumber();
        }
        char c = text.charAt(position);
        // Names start with a letter or underscore and go on through letters, digits and
        // underscores; Character.isLetter also takes non-ASCII letters.
        if (!Character.isLetter(c) && c != '_') {
            throw error("unexpected '" + c + "'");
        }
        int start = position;
        while (position < text.length()
                && (Character.isLetterOrDigit(text.charAt(position)) || text.charAt(position) == '_')) {
            position++;
        }
        String name = text.substring(start, position);
        // Space may sit between name and bracket, since accept skips it; f() gives an empty
        // argument list.
        if (accept('(')) {
            List<Expression> arguments = new ArrayList<>();
            if (!accept(')')) {
                do {
                    arguments.add(parseAdditive());
                } while (accept(','));
                expect(')');
            }
            return new FunctionExpression(name, arguments);
        }
        return NAMED_CONSTANTS.contains(name) ? new NamedConstantExpression(name) : new VariableExpression(name);
    }

    private Expression parseNumber() {
        int start = position;
        // Digits and dots are taken greedily, so 1.2.3 is read whole and rejected by parseDouble;
        // 1. is accepted as 1.
        while (position < text.length() && (Character.isDigit(text.charAt(position)) || text.charAt(position) == '.')) {
            position++;
        }
        // The e is taken only when digits follow its optional sign; otherwise it is left unread,
        // so 2e fails later with unexpected 'e'.
        if (position < text.length() && (text.charAt(position) == 'e' || text.charAt(position) == 'E')) {
            int exponent = position + 1;
            if (exponent < text.length() && (text.charAt(exponent) == '+' || text.charAt(exponent) == '-')) {
                exponent++;
            }
            if (exponent < text.length() && Character.isDigit(text.charAt(exponent))) {
                position = exponent;
                while (position < text.length() && Character.isDigit(text.charAt(position))) {
                    position++;
                }
            }
        }
        String number = text.substring(start, position);
        try {
            return new ConstantExpression(Double.parseDouble(number));
        } catch (NumberFormatException e) {
            // Rewinds so the reported position is where the number starts.
            position = start;
            throw error("bad number '" + number + "'");
        }
    }

    private boolean isNumberStart(int index) {
        char c = text.charAt(index);
        // A dot starts a number only before a digit: .5 is 0.5, a lone dot is an unexpected
        // character.
        return Character.isDigit(c)
                || (c == '.' && index + 1 < text.length() && Character.isDigit(text.charAt(index + 1)));
    }

    private boolean accept(char expected) {
        // Skipping first lets spaces sit between any tokens, though not inside a name or number.
        skipSpace();
        if (position < text.length() && text.charAt(position) == expected) {
            position++;
            return true;
        }
        return false;
    }

    private void expect(char expected) {
        if (!accept(expected)) {
            throw error("expected '" + expected + "'");
        }
    }

    private void skipSpace() {
        while (position < text.length() && Character.isWhitespace(text.charAt(position))) {
            position++;
        }
    }

    private IllegalArgumentException error(String problem) {
        // The position is shown 1-based, with the whole text for context.
        return new IllegalArgumentException(problem + " at position " + (position + 1) + " in: " + text);
    }
}
