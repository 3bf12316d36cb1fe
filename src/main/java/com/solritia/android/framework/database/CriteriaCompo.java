package com.solritia.android.framework.database;

import java.util.ArrayList;
import java.util.List;

/**
 * conditions.get(0) is stored but never rendered, because the first element has no leading joiner.
 */
public class CriteriaCompo extends CriteriaElement {
	private List<Criteria> elements = new ArrayList<Criteria>();
	private List<String> conditions = new ArrayList<String>();
	
	
	public CriteriaCompo() {
		
	}
	
	public void add(Criteria criterion) {
		this.add(criterion, "AND");
	}
	
	public void add(Criteria criterion, String condition) {
		elements.add(criterion);
		conditions.add(condition);
	}
	
	public CriteriaCompo(Criteria criterion, String condition) {
		elements.add(criterion);
		conditions.add(condition);
	}
	
	public CriteriaCompo(Criteria criterion) {
		this(criterion, "AND");
	}
	
	public String renderLdap() {
		String sql = new String();
		int size = elements.size();
		if (size > 0) {
			sql += elements.get(0).renderLdap();
			for (int index = 1; index < size; index++) {
				// The word AND, in any case, maps to &. Every other word maps to |.
				sql = String.format("( %s %s %s )", conditions.get(index).toUpperCase().equals("AND") ? "&" : "|", sql, elements.get(index).renderLdap());
			}
		}
		
		return sql;
	}
	
	/**
	 * Condition words are inserted verbatim. Example: a=1, then b=2 with "OR", gives "( `a` = '1'
	 * OR `b` = '2')". A criterion that renders "" (a blank value) is left out with its joiner, and an
	 * empty compo, or one of blank criteria only, renders "".
	 */
	public String render() {
		String sql = new String();
		int size = elements.size();
		
		if (size > 0) {
			sql += elements.get(0).render();
			for (int index = 1; index < size; index++) {
				String element = elements.get(index).render();
				if (element.length() > 0)
					sql += (sql.length() > 0) ? String.format(" %s %s", conditions.get(index), element) : element;
			}
			
			sql = (sql.length() > 0) ? String.format("( %s)", sql) : sql;
		}
		
		return sql;
	}
	
	/**
	 * With no elements this returns "" rather than a bare WHERE.
	 */
	public String renderWhere() {
		String criteria = this.render();
		return (criteria.length() == 0) ? criteria : String.format("WHERE %s", criteria);
	}
}
