package app.model;

/**
 * One entry of an ItemList; it carries no fields of its own.
 */
public class Item {
}
