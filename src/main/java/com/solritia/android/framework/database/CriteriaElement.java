package com.solritia.android.framework.database;

/**
 * A condition for DatabaseHandler: Criteria, CriteriaCompo or CriteriaGroup. groupBy is a column name (the
 * handler puts it in backticks), orderBy is raw SQL (e.g. "`col` DESC"); both are read only when the element is given.
 */
public abstract class CriteriaElement {
	public String groupBy = null;
	public String orderBy = null;

	public CriteriaElement() {
	}

	public abstract String render();

	public abstract String renderLdap();

	public abstract String renderWhere();
}
