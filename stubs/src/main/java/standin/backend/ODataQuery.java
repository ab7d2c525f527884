// Backend stand-in, written for this project: the OData subset of the table API.
package standin.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * $filter ({@code field eq|ne literal}, {@code startswith(field,'text')}, {@code and}, {@code or},
 * parentheses; joins group left to right), $orderby ({@code field asc|desc}, comma separated),
 * $top and $skip. Literals: 'text' ('' for a quote), numbers, true, false, null. A missing field
 * reads as null: {@code ne} is then true, {@code eq null} true. 'text' matches the same text, a
 * bare number any value equal to it as a number. $orderby sorts nulls first, then numbers by value
 * when both are numbers, else text.
 */
public final class ODataQuery {
    private ODataQuery() {
    }

    /** Filters, orders and cuts rows by the query parameters (missing ones are no-ops). */
    public static List<JsonObject> apply(List<JsonObject> rows, Map<String, String> params) {
        String filter = params.get("$filter");
        List<JsonObject> out = new ArrayList<>();
        Predicate<JsonObject> test = filter == null || filter.isBlank() ? r -> true : parse(filter);
        for (JsonObject row : rows) {
            if (test.test(row)) {
                out.add(row);
            }
        }
        String order = params.get("$orderby");
        if (order != null && !order.isBlank()) {
            Comparator<JsonObject> cmp = null;
            for (String part : order.split(",")) {
                String[] words = part.trim().split("\\s+");
                String field = words[0];
                Comparator<JsonObject> c = (a, b) -> compare(value(a, field), value(b, field));
                if (words.length > 1 && words[1].equalsIgnoreCase("desc")) {
                    c = c.reversed();
                }
                cmp = cmp == null ? c : cmp.thenComparing(c);
            }
            out.sort(cmp);
        }
        int skip = number(params.get("$skip"), 0);
        int top = number(params.get("$top"), Integer.MAX_VALUE);
        return new ArrayList<>(out.subList(Math.min(skip, out.size()),
                (int) Math.min((long) skip + top, out.size())));
    }

    /** The filter as a test on a row; IllegalArgumentException when it is outside the subset. */
    public static Predicate<JsonObject> parse(String filter) {
        Parser p = new Parser(tokens(filter));
        Predicate<JsonObject> test = p.expression();
        if (p.pos != p.tokens.size()) {
            throw new IllegalArgumentException("unexpected " + p.tokens.get(p.pos) + " in " + filter);
        }
        return test;
    }

    private static int number(String text, int otherwise) {
        try {
            return text == null ? otherwise : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a number: " + text);
        }
    }

    /** The field's value as text, or null when null or missing (exact name first, then any case). */
    static String value(JsonObject row, String field) {
        JsonElement v = row.get(field);
        if (v == null) {
            for (Map.Entry<String, JsonElement> e : row.entrySet()) {
                if (e.getKey().equalsIgnoreCase(field)) {
                    v = e.getValue();
                    break;
                }
            }
        }
        if (v == null || v.isJsonNull()) {
            return null;
        }
        return v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    private static BigDecimal decimal(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Nulls first, then numbers by value when both are numbers, else text. */
    static int compare(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        BigDecimal x = decimal(a);
        BigDecimal y = decimal(b);
        return x != null && y != null ? x.compareTo(y) : a.compareTo(b);
    }

    // ---- parsing ----

    /** A token: kind 'w' word, 's' string literal, or the punctuation character itself. */
    private static final class Token {
        final char kind;
        final String text;

        Token(char kind, String text) {
            this.kind = kind;
            this.text = text;
        }

        @Override
        public String toString() {
            return kind == 's' ? "'" + text + "'" : text;
        }
    }

    private static List<Token> tokens(String s) {
        List<Token> out = new ArrayList<>();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '(' || c == ')' || c == ',') {
                out.add(new Token(c, String.valueOf(c)));
                i++;
            } else if (c == '\'') {
                StringBuilder sb = new StringBuilder();
                i++;
                while (true) {
                    if (i >= s.length()) {
                        throw new IllegalArgumentException("unterminated string in " + s);
                    }
                    char d = s.charAt(i++);
                    if (d == '\'') {
                        if (i < s.length() && s.charAt(i) == '\'') {
                            sb.append('\'');
                            i++;
                        } else {
                            break;
                        }
                    } else {
                        sb.append(d);
                    }
                }
                out.add(new Token('s', sb.toString()));
            } else {
                int start = i;
                while (i < s.length() && !Character.isWhitespace(s.charAt(i)) && "(),'".indexOf(s.charAt(i)) < 0) {
                    i++;
                }
                out.add(new Token('w', s.substring(start, i)));
            }
        }
        return out;
    }

    private static final class Parser {
        final List<Token> tokens;
        int pos;

        Parser(List<Token> tokens) {
            this.tokens = tokens;
        }

        Token next() {
            if (pos >= tokens.size()) {
                throw new IllegalArgumentException("the filter ends too early");
            }
            return tokens.get(pos++);
        }

        void expect(char kind) {
            Token t = next();
            if (t.kind != kind) {
                throw new IllegalArgumentException("expected " + kind + ", got " + t);
            }
        }

        boolean atWord(String word) {
            return pos < tokens.size() && tokens.get(pos).kind == 'w' && tokens.get(pos).text.equalsIgnoreCase(word);
        }

        Predicate<JsonObject> expression() {
            Predicate<JsonObject> left = term();
            while (atWord("and") || atWord("or")) {
                boolean and = next().text.equalsIgnoreCase("and");
                Predicate<JsonObject> right = term();
                left = and ? left.and(right) : left.or(right);
            }
            return left;
        }

        Predicate<JsonObject> term() {
            Token t = next();
            if (t.kind == '(') {
                Predicate<JsonObject> inner = expression();
                expect(')');
                return inner;
            }
            if (t.kind != 'w') {
                throw new IllegalArgumentException("unexpected " + t);
            }
            if (t.text.equalsIgnoreCase("not")) {
                return term().negate();
            }
            if (t.text.equalsIgnoreCase("startswith")) {
                expect('(');
                String field = next().text;
                expect(',');
                Object prefix = literal();
                expect(')');
                return row -> {
                    String v = value(row, field);
                    return v != null && prefix != null && v.startsWith(prefix.toString());
                };
            }
            String field = t.text;
            String op = next().text.toLowerCase();
            Object lit = literal();
            switch (op) {
                case "eq":
                    return row -> same(value(row, field), lit);
                case "ne":
                    return row -> !same(value(row, field), lit);
                default:
                    throw new IllegalArgumentException("unsupported operator " + op);
            }
        }

        /** A literal: String, BigDecimal, Boolean or null. */
        Object literal() {
            Token t = next();
            if (t.kind == 's') {
                return t.text;
            }
            if (t.kind == 'w') {
                if (t.text.equalsIgnoreCase("null")) {
                    return null;
                }
                if (t.text.equalsIgnoreCase("true") || t.text.equalsIgnoreCase("false")) {
                    return Boolean.valueOf(t.text.toLowerCase());
                }
                if (decimal(t.text) != null) {
                    return decimal(t.text);
                }
            }
            throw new IllegalArgumentException("not a literal: " + t);
        }

        /** Text literals match the same text; numbers match by value; true/false in any case. */
        static boolean same(String value, Object literal) {
            if (value == null || literal == null) {
                return value == null && literal == null;
            }
            if (literal instanceof BigDecimal) {
                BigDecimal v = decimal(value);
                return v != null && v.compareTo((BigDecimal) literal) == 0;
            }
            return literal instanceof Boolean ? value.equalsIgnoreCase(literal.toString()) : value.equals(literal);
        }
    }
}
