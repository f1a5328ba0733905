/*
 * Checks the expression parser in three ways: parsed text printed back through toInputText or the
 * exporter parses to an equal tree, operators group by their precedence and associativity, and
 * malformed text is refused with IllegalArgumentException.
 */
package com.cytenor.expression.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cytenor.expression.BinaryExpression;
import com.cytenor.expression.BinaryOperator;
import com.cytenor.expression.ConstantExpression;
import com.cytenor.expression.Expression;
import com.cytenor.expression.UnaryExpression;
import com.cytenor.expression.UnaryOperator;
import com.cytenor.expression.VariableExpression;
import com.cytenor.expression.export.ExpressionExporter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class ExpressionParserTest {
    private final ExpressionParser parser = new ExpressionParser();

    @Test
    void textWrittenBackParsesToAnEqualTree() {
        // The input mixes unary minus, a two-argument call, a negative exponent, scientific
        // notation and every binary operator, so both printers are tested against most of the
        // grammar at once.
        Expression parsed = parser.parse("-(a + 2.5) * sin(x ^ -2, pi) / (b - -3) % 4 ^ (c - d) - -1e-3 * -y");

        assertEquals(parsed, parser.parse(parsed.toInputText()));
        assertEquals(parsed, parser.parse(new ExpressionExporter().exportSource(parsed)));
    }

    @Test
    void negatedConstantAndNegativeConstantStayApart() {
        // A NEGATE node around 2 and the literal -2 must print differently enough to come back as
        // different trees.
        Expression negated = new UnaryExpression(UnaryOperator.NEGATE, new ConstantExpression(2));
        Expression negative = new ConstantExpression(-2);

        assertEquals(negated, parser.parse(negated.toInputText()));
        assertEquals(negative, parser.parse(negative.toInputText()));
    }

    @Test
    void precedenceAndAssociativity() {
        Expression a = new VariableExpression("a");
        Expression b = new VariableExpression("b");
        Expression c = new VariableExpression("c");
        Expression x = new VariableExpression("x");

        // Subtraction groups left: a - b - c is (a - b) - c.
        assertEquals(binary(BinaryOperator.SUBTRACT, binary(BinaryOperator.SUBTRACT, a, b), c), parser.parse("a - b - c"));
        // Power groups right: a ^ b ^ c is a ^ (b ^ c).
        assertEquals(binary(BinaryOperator.POWER, a, binary(BinaryOperator.POWER, b, c)), parser.parse("a ^ b ^ c"));
        // Unary minus binds looser than power, so -x ^ 2 is -(x ^ 2), not (-x) ^ 2.
        assertEquals(new UnaryExpression(UnaryOperator.NEGATE, binary(BinaryOperator.POWER, x, new ConstantExpression(2))),
                parser.parse("-x ^ 2"));
        assertEquals(binary(BinaryOperator.ADD, a, binary(BinaryOperator.MULTIPLY, b, c)), parser.parse("a + b * c"));
        // Printing adds parentheses where a nesting runs against the operator's associativity,
        // here a right-nested subtraction and a left-nested power.
        assertEquals("a - (b - c)", binary(BinaryOperator.SUBTRACT, a, binary(BinaryOperator.SUBTRACT, b, c)).toInputText());
        assertEquals("(a ^ b) ^ c", binary(BinaryOperator.POWER, binary(BinaryOperator.POWER, a, b), c).toInputText());
    }

    @ParameterizedTest
    @ValueSource(strings = {"", "   ", "(a + b", "a + b)", "a +", "* a", "f(a,", "a b", "1.2.3", "a $ b"})
    void badTextIsRefused(String text) {
        assertThrows(IllegalArgumentException.class, () -> parser.parse(text));
    }

    private static Expression binary(BinaryOperator operator, Expression left, Expression right) {
        return new BinaryExpression(operator, left, right);
    }
}
