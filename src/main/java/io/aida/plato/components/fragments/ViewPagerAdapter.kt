/*
 * ViewPagerAdapter is only another name for TabFragmentAdapter; both refer to one type.
 */
package io.aida.plato.components.fragments

typealias ViewPagerAdapter = TabFragmentAdapter
