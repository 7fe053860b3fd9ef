/*
 * Defines the table names, column names and CREATE TABLE statements for two SQLite tables, a wish
 * list and a cart list. The two tables use the same column constants where their columns match,
 * such as productId, productName and productPrice, so each of those column names is spelled only
 * once.
 */
package com.jalnono.MaxiDress.database;

public class TableConstants {
    public static final String TABLE_WISH_LIST = "wish_list";
    public static final String TAG_WISH_ID = "id";

    public static final String TAG_PRODUCTID = "productId";
    public static final String TAG_PRODUCTNAME = "productName";
    public static final String TAG_PRODUCTMAINIMAGE = "productMainImage";
    public static final String TAG_PRODUCTPRICE = "productPrice";

    /**
     * The wish list columns are id, productId, productName, productPrice and productMainImage, in
     * that order. The order differs from the order the constants are declared in. The id
     * autoincrements, and every product field, the price included, is stored as TEXT.
     */
    public static final String CREATE_TABLE_MY_WISHLIST = "create table " + TABLE_WISH_LIST
            + "(" + TAG_WISH_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + TAG_PRODUCTID + " TEXT," + TAG_PRODUCTNAME + " TEXT,"
            + TAG_PRODUCTPRICE + " TEXT," + TAG_PRODUCTMAINIMAGE + " TEXT);";

    public static final String TABLE_CART_LIST = "cart_list";
    /**
     * The cart key has the same name, "id", as the wish list key, so one column name can address
     * the key in either table.
     */
    public static final String TAG_CART_ID = "id";

    public static final String TAG_TOTAL_PRODUCTS = "totalProds";
    public static final String TAG_PRODUCTDESCRIPTION = "productDescription";

    public static final String TAG_CATEGORYNAME = "categoryName";
    public static final String TAG_SIZENAME = "SizeName";
    public static final String TAG_COLORNAME = "colorName";
    public static final String TAG_IMAGENAME = "imageName";
    public static final String TAG_CATEGORYID = "categoryId";

    /**
     * The cart list keeps the product's quantity in totalProds as an INTEGER, and every other
     * non-key column as TEXT. It stores imageName where the wish list stores productMainImage.
     */
    public static final String CREATE_TABLE_MY_CART_LIST = "create table " + TABLE_CART_LIST
            + "(" + TAG_CART_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + TAG_PRODUCTID + " TEXT," + TAG_TOTAL_PRODUCTS + " INTEGER,"
            + TAG_PRODUCTNAME + " TEXT," + TAG_PRODUCTPRICE + " TEXT,"
            + TAG_CATEGORYNAME + " TEXT," + TAG_SIZENAME + " TEXT,"
            + TAG_COLORNAME + " TEXT," + TAG_IMAGENAME + " TEXT);";
}
