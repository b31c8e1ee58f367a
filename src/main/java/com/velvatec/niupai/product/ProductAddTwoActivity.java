package com.velvatec.niupai.product;

/**
 * ProductAddOneActivity（分类、名称、介绍、图片）的下一步：供货时间、计量单位、单位、数量，
 * 与另一套向导在同样一步之后进入的 AddProductThreeActivity 相同
 */
public class ProductAddTwoActivity extends AddProductThreeActivity {
}
