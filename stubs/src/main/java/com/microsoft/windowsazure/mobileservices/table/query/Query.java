// Stand-in for the Azure Mobile Apps Android client (offline sync), written for this project.
package com.microsoft.windowsazure.mobileservices.table.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A filter, order and limit, built by chaining: field(f).eq(v), ne(v), startsWith(f, v), joined by
 * and() / or(), grouped left to right (A.or().B.and().C is (A or B) and C). It is rendered as OData
 * for the backend and as SQL for the local store.
 */
public class Query {
    private static class Node {
        final String op;
        final String field;
        final Object value;
        final Node left;
        final Node right;

        Node(String op, String field, Object value, Node left, Node right) {
            this.op = op;
            this.field = field;
            this.value = value;
            this.left = left;
            this.right = right;
        }
    }

    private Node mFilter;
    private String mField;
    private String mJoin;
    private final List<Object[]> mOrder = new ArrayList<>();
    private int mTop = -1;

    public Query field(String name) {
        mField = name;
        return this;
    }

    public Query eq(Object value) {
        return addNode(new Node("eq", pendingField(), value, null, null));
    }

    public Query ne(Object value) {
        return addNode(new Node("ne", pendingField(), value, null, null));
    }

    public Query startsWith(String field, String value) {
        return addNode(new Node("startswith", field, value, null, null));
    }

    /** Adds another query's condition as one grouped term (its order and top are ignored). */
    public Query add(Query other) {
        return other.mFilter == null ? this : addNode(other.mFilter);
    }

    public Query and() {
        mJoin = "and";
        return this;
    }

    public Query or() {
        mJoin = "or";
        return this;
    }

    public Query top(int count) {
        mTop = count;
        return this;
    }

    public Query orderBy(String field, QueryOrder order) {
        mOrder.add(new Object[]{field, order});
        return this;
    }

    private String pendingField() {
        if (mField == null) {
            throw new IllegalStateException("field(name) must come before the comparison");
        }
        String f = mField;
        mField = null;
        return f;
    }

    private Query addNode(Node node) {
        mFilter = mFilter == null ? node : new Node(mJoin == null ? "and" : mJoin, null, null, mFilter, node);
        mJoin = null;
        return this;
    }

    // ---- stand-in internals: rendering ----

    /** The $top value, or -1 when none was given. */
    public int getTop() {
        return mTop;
    }

    /** The OData $filter, or null when the query has no condition. */
    public String getODataFilter() {
        return mFilter == null ? null : odata(mFilter);
    }

    /** The OData $orderby, or null. */
    public String getODataOrderBy() {
        if (mOrder.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Object[] o : mOrder) {
            sb.append(sb.length() == 0 ? "" : ",").append(o[0])
                    .append(o[1] == QueryOrder.Descending ? " desc" : " asc");
        }
        return sb.toString();
    }

    /**
     * The SQL WHERE text (null when no condition), adding its arguments to args. columns maps the
     * lower-cased names of the local table's columns to their names; other fields read as NULL.
     */
    public String getSqlWhere(Map<String, String> columns, List<String> args) {
        return mFilter == null ? null : sql(mFilter, columns, args);
    }

    /** The SQL ORDER BY text over the columns the table has, or null. */
    public String getSqlOrderBy(Map<String, String> columns) {
        StringBuilder sb = new StringBuilder();
        for (Object[] o : mOrder) {
            String col = columns.get(((String) o[0]).toLowerCase(Locale.ROOT));
            if (col != null) {
                sb.append(sb.length() == 0 ? "" : ", ").append('"').append(col).append('"')
                        .append(o[1] == QueryOrder.Descending ? " DESC" : " ASC");
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    private static String odata(Node n) {
        if (n.left != null) {
            return "(" + odata(n.left) + " " + n.op + " " + odata(n.right) + ")";
        }
        if (n.op.equals("startswith")) {
            return "startswith(" + n.field + "," + literal(n.value) + ")";
        }
        return n.field + " " + n.op + " " + literal(n.value);
    }

    private static String literal(Object v) {
        if (v == null) {
            return "null";
        }
        if (v instanceof Number || v instanceof Boolean) {
            return v.toString();
        }
        return "'" + v.toString().replace("'", "''") + "'";
    }

    private static String sql(Node n, Map<String, String> columns, List<String> args) {
        if (n.left != null) {
            String left = sql(n.left, columns, args);
            return "(" + left + (n.op.equals("or") ? " OR " : " AND ") + sql(n.right, columns, args) + ")";
        }
        String name = columns.get(n.field.toLowerCase(Locale.ROOT));
        String col = name == null ? "NULL" : "\"" + name + "\"";
        if (n.op.equals("startswith")) {
            if (n.value == null) {
                return "0";
            }
            args.add(n.value.toString());
            args.add(n.value.toString());
            return "substr(" + col + ", 1, length(?)) = ?";
        }
        if (n.value == null) {
            return col + (n.op.equals("eq") ? " IS NULL" : " IS NOT NULL");
        }
        args.add(n.value.toString());
        return n.op.equals("eq") ? col + " = ?" : "(" + col + " IS NULL OR " + col + " <> ?)";
    }
}
