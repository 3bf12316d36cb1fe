/*
 * One column, operator and value condition. render gives a SQL fragment, renderWhere a WHERE
 * clause and renderLdap a parenthesised filter. Numbers are turned into strings, and any other
 * non-String value fails the String cast. NORMAL quotes the value and doubles its single quotes,
 * while SPECIAL inserts it as written.
 */
package com.solritia.android.framework.database;

public class 	Criteria extends CriteriaElement {
	private String column = null;
	private String operator = null;
	private Object value = null;
	private TYPE type;
	
	public enum TYPE {
		NORMAL,
		SPECIAL,				
	}
	
	public Criteria(String column, Object value, String operator, TYPE type) {
		super();
		this.column = column;
		this.value = value;
		this.operator = operator;
		this.type = type;
	}
	
	public Criteria(String column, Object value, String operator) {
		this(column, value, operator, TYPE.NORMAL);
	}
	
	public Criteria(String column, Object value) {
		this(column, value, "=", TYPE.NORMAL);
	}
	
	public String renderLdap() {
		// Example: ">" is rendered as ">=" and "<" as "<=".
		operator = operator.equals(">") ? ">=" : operator;
		operator = operator.equals("<") ? "<=" : operator;
		String rendString = new String();
		
		if (value instanceof Number) {
			value = value.toString(); 
		}
		
		// Example: column age, operator "<>" and value 3 give "(!(age = 3))".
		if (operator.equals("!=") || operator.equals("<>")) {
			rendString = String.format("(!(%s = %s))", column, value);
		} else {
			String stringValue = (String)value;
			if ("IN".equals(operator.toUpperCase()) || "NOT IN".equals(operator.toUpperCase())) {
				// Example: "(1, O'B)" becomes "('1','O''B')". Parentheses are stripped and each
				// item is trimmed and quoted with its quotes doubled.
				String in = stringValue.replace("(", "").replace(")", "").replace("(", "");
				
				String inSrc = new String();
				String[] items = in.split(",");
				int size = items.length;
				for (int index = 0; index < size; index++) {
					inSrc = inSrc.concat(String.format("'%s',", items[index].trim().replace("'", "''")));
				}
				int len = inSrc.length();
				inSrc = (len > 0) ? inSrc.substring(0, len - 1) : inSrc;
				
				rendString = String.format("(%s)", inSrc);
			} else {
				rendString = String.format("(%s %s %s)", column, operator, value);
			}
		}
		return rendString;
	}
	
	public String render() {
		String val = null;
		// IN and NOT IN, in any case, take the renderLdap list form and skip the null and blank
		// checks below.
		if ("IN".equals(operator.toUpperCase()) || "NOT IN".equals(operator.toUpperCase())) {
			val = this.renderLdap();
		} else {
			if (value == null) {
				return new String();
			}
			
			if (value instanceof Number) {
				value = value.toString(); 
			}
						
			// Example: value " it's\n" becomes "it's", which NORMAL turns into "'it''s'". For
			// column name and "=" the result is "`name` = 'it''s'".
			val = ((String)value).trim().replaceAll("\n", "");
			
			// A value that is blank after trimming renders "", so renderWhere and CriteriaCompo
			// leave it out.
			if (val.length() == 0) {
				return new String();
			}
			
			if (type == TYPE.NORMAL) {
				val = val.replace("'", "''");
				val = String.format("'%s'", val);
			}
		}
		
		String field = String.format("`%s`", column);
		return String.format("%s %s %s", field, operator, val);
	}
	
	public String renderWhere() {
		String criteria = this.render();		
		// An empty render gives "" rather than a bare "WHERE ".
		return (criteria.length() == 0) ? new String() : String.format("WHERE %s", criteria);
	}
}
