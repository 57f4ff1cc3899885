/* Stand-in of the framework (stubs/): evaluates "select * | cols from <extent> [where <predicate>]" over the base. */
package javax.baja.naming;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.ColumnList;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Cursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

final class Bql
{
  /**
   * The extent is a type spec (the components of that type below the base) or a
   * name the base answers with its public no-arg method of that name.
   */
  static BObject select(BObject base, String query)
  {
    Matcher m = Pattern.compile("(?is)\\s*select\\s+(.+?)\\s+from\\s+(\\S+)(?:\\s+where\\s+(.*))?").matcher(query);
    if (!m.matches()) throw new UnresolvedException("bql:" + query);
    List<Object> rows = new ArrayList<>();
    if (m.group(2).contains(":")) components(base, Sys.getType(m.group(2)), rows);
    else
    {
      try
      {
        for (Object o : (Object[])base.getClass().getMethod(m.group(2)).invoke(base)) rows.add(o);
      }
      catch (ReflectiveOperationException e)
      {
        throw new UnresolvedException("bql extent " + m.group(2) + ": " + e);
      }
    }
    if (m.group(3) != null)
    {
      Bql p = new Bql(m.group(3));
      Predicate<Object> where = p.or();
      if (p.pos < p.tokens.size()) throw new UnresolvedException("bql: unexpected " + p.tokens.get(p.pos));
      rows.removeIf(where.negate());
    }
    ColumnList cols = new ColumnList();
    for (String c : m.group(1).split(","))
      if (!c.trim().equals("*")) cols.add(c.trim()::toString);
    return new Table(rows, cols);
  }

  private static void components(BObject base, Type type, List<Object> rows)
  {
    if (!(base instanceof BComponent)) return;
    for (BValue kid : ((BComponent)base).getChildren(BComponent.class))
    {
      if (kid.getType().is(type)) rows.add(kid);
      components(kid, type, rows);
    }
  }

  /** A column of a row: slotPath, or a property path such as alarmData.key. */
  static Object value(Object row, String path)
  {
    if (path.equals("slotPath") && row instanceof BComponent) return StandardSchemes.slotPath((BComponent)row);
    Object v = row;
    for (String n : path.split("\\."))
    {
      if (v instanceof BFacets) v = ((BFacets)v).get(n);
      else if (v instanceof BComplex) v = ((BComplex)v).get(n);
      else return null;
    }
    return v;
  }

////////////////////////////////////////////////////////////////
// Predicate: or of ands of comparisons; = != < <= > >= against
// null, 'text', or a typed literal such as Uuid '...'
////////////////////////////////////////////////////////////////

  private Bql(String where)
  {
    Matcher m = Pattern.compile("\\s*('[^']*'|!=|[<>]=?|=|\\(|\\)|[^\\s()=!<>']+)").matcher(where);
    while (m.lookingAt())
    {
      tokens.add(m.group(1));
      m.region(m.end(), where.length());
    }
    if (!where.substring(m.regionStart()).trim().isEmpty()) throw new UnresolvedException("bql: " + where);
  }

  private Predicate<Object> or()
  {
    Predicate<Object> p = and();
    while (accept("or")) p = p.or(and());
    return p;
  }

  private Predicate<Object> and()
  {
    Predicate<Object> p = term();
    while (accept("and")) p = p.and(term());
    return p;
  }

  private Predicate<Object> term()
  {
    if (accept("("))
    {
      Predicate<Object> p = or();
      expect(")");
      return p;
    }
    String path = next();
    String op = next();
    if (!op.matches("!?=|[<>]=?")) throw new UnresolvedException("bql: operator " + op);
    String lit = next();
    if (!lit.startsWith("'") && !lit.equalsIgnoreCase("null")) lit = next();   // a typed literal: Uuid '...'
    final String text = lit.equalsIgnoreCase("null") ? null : SlotPath.unescape(lit.substring(1, lit.length() - 1));
    Predicate<Object> eq = row ->
    {
      Object v = value(row, path);
      return text == null ? v == null : v != null && SlotPath.unescape(v.toString()).equals(text);
    };
    if (op.endsWith("=") && op.length() == 1) return eq;
    if (op.equals("!=")) return eq.negate();
    // an order: times by time, other values by text
    return row ->
    {
      Object v = value(row, path);
      if (v == null || text == null) return false;
      // Values other than times are compared by their text in this stub, so a value of 10 is below
      // '9', unlike BQL in the framework, which compares numeric values by number.
      int c = v instanceof BAbsTime ? Long.compare(((BAbsTime)v).getMillis(), ((BAbsTime)((BAbsTime)v).decodeFromString(text)).getMillis())
        : v.toString().compareTo(text);
      return op.startsWith("<") ? c < 0 || (op.endsWith("=") && c == 0) : c > 0 || (op.endsWith("=") && c == 0);
    };
  }

  private boolean accept(String t)
  {
    if (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(t)) { pos++; return true; }
    return false;
  }

  private void expect(String t)
  {
    if (!accept(t)) throw new UnresolvedException("bql: expected " + t);
  }

  private String next()
  {
    if (pos >= tokens.size()) throw new UnresolvedException("bql: incomplete predicate");
    return tokens.get(pos++);
  }

  private final List<String> tokens = new ArrayList<>();
  private int pos;

////////////////////////////////////////////////////////////////
// Table
////////////////////////////////////////////////////////////////

  static final class Table
    extends BObject
    implements BITable<Object>
  {
    Table(List<Object> rows, ColumnList cols)
    {
      this.rows = rows;
      this.cols = cols;
    }

    public Cursor<Object> cursor()
    {
      return new Cursor<Object>()
      {
        public boolean next() { return ++i < rows.size(); }
        public Object get() { return rows.get(i); }
        int i = -1;
      };
    }

    public BITable<Object> toTable() { return this; }
    public ColumnList getColumns() { return cols; }
    public int size() { return rows.size(); }
    public String getString(int row, Column col) { return String.valueOf(value(rows.get(row), col.getName())); }

    private final List<Object> rows;
    private final ColumnList cols;
  }
}
