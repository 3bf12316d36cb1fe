/*
 * Combines CriteriaCompo conditions the way CriteriaCompo combines Criteria, one level up. Each
 * add stores a compo with its joiner, which defaults to AND. render joins the non-empty compo
 * renderings with their joiners in SQL form, and renderLdap nests them pairwise in prefix form.
 */
package com.solritia.android.framework.database;

import java.util.ArrayList;
import java.util.List;

public class CriteriaGroup extends CriteriaElement {
	private List<CriteriaCompo> elements = new ArrayList<CriteriaCompo>();
	private List<String> conditions = new ArrayList<String>();
	
	
	public CriteriaGroup() {
		
	}
	
	public void add(CriteriaCompo compo) {
		this.add(compo, "AND");
	}
	
	public void add(CriteriaCompo compo, String condition) {
		elements.add(compo);
		conditions.add(condition);
	}
	
	public CriteriaGroup(CriteriaCompo compo, String condition) {
		elements.add(compo);
		conditions.add(condition);
	}
	
	public CriteriaGroup(CriteriaCompo compo) {
		this(compo, "AND");
	}
	
	public String renderLdap() {
		String sql = new String();
		int size = elements.size();
		if (size > 0) {
			sql += elements.get(0).renderLdap();
			for (int index = 1; index < size; index++) {
				// Example: compos A, B and C joined by AND then OR give "( | ( & A B ) C )". Each
				// step wraps the result so far, and any joiner other than AND, in any case,
				// becomes "|".
				sql = String.format("( %s %s %s )", conditions.get(index).toUpperCase().equals("AND") ? "&" : "|", sql, elements.get(index).renderLdap());
			}
		}
		
		return sql;
	}
	
	/**
	 * Example: compos X and Y joined by "OR" give "( X OR Y)". conditions.get(0) is never
	 * rendered, nor is the joiner of a compo that renders "".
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
	
	public String renderWhere() {
		String criteria = this.render();
		return (criteria.length() == 0) ? criteria : String.format("WHERE %s", criteria);
	}
}
