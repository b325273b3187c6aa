/*
 * Builds the dictionary trees for pages and keeps the in-memory dictionary copy in step with the
 * database. getTree and getSelect both read every dictionary ordered by id; getSelect also groups
 * all values by dictionary in one pass and hangs each group under its dictionary node. Each save
 * or delete here ends with reloadDictionary, which rebuilds the whole code-to-values map from the
 * database and hands it to DictionaryMemoryUtils in a single call. Extra node data is a list of
 * name/content maps built by userdata.
 */
package com.zk.base.biz.impl;

import com.zk.base.biz.IBaseDictionaryBiz;
import com.zk.base.dao.IBaseDictionaryDao;
import com.zk.base.dao.IBaseDictionaryValueDao;
import com.zk.base.entity.BaseDictionary;
import com.zk.base.entity.BaseDictionaryValue;
import com.zk.common.bean.TreeBean;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.DictionaryMemoryUtils;
import com.zk.common.util.PageUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 数据字典业务: 字典树, 以及把字典载入内存(DictionaryMemoryUtils)
 */
@Service
public class BaseDictionaryBiz extends BaseBiz<BaseDictionary, IBaseDictionaryDao> implements IBaseDictionaryBiz {

	private static Logger logger = Logger.getLogger(BaseDictionaryBiz.class);

	/** 树的根节点id */
	private static final String TREE_ROOT_ID = "0";

	@Autowired
	private IBaseDictionaryValueDao baseDictionaryValueDao;

	/**
	 * 字典树: 根节点下按id排列的字典, 节点id为字典id, userdata带code和allowModify
	 */
	@Override
	public TreeBean getTree() {
		TreeBean root = newRoot();
		for (BaseDictionary dictionary : listDictionaries()) {
			root.getItem().add(toNode(dictionary));
		}
		return root;
	}

	/**
	 * 字典下拉树: 字典节点(id为字典id)下挂其字典值, 值节点id为"字典id_值id", 按sort排列
	 */
	@Override
	public TreeBean getSelect() {
		TreeBean root = newRoot();
		// All values are read in one query and grouped, instead of querying once per dictionary.
		Map<Integer, List<BaseDictionaryValue>> valueMap = listValuesByDictionary();
		for (BaseDictionary dictionary : listDictionaries()) {
			TreeBean dictNode = toNode(dictionary);
			List<BaseDictionaryValue> values = valueMap.get(dictionary.getId());
			// A dictionary with no values keeps a node with no item list.
			if (values != null && !values.isEmpty()) {
				List<TreeBean> items = new ArrayList<TreeBean>();
				for (BaseDictionaryValue value : values) {
					TreeBean valueNode = new TreeBean();
					// Prefixing the dictionary id keeps value node ids apart from dictionary node
					// ids; for example, value 12 of dictionary 3 becomes "3_12", while dictionary
					// 12 stays "12".
					valueNode.setId(dictionary.getId() + "_" + value.getId());
					valueNode.setText(PageUtil.i18n(value.getDictValue()));
					// Value nodes carry only their code, not allowModify.
					valueNode.setUserdata(userdata("code", value.getCode()));
					items.add(valueNode);
				}
				dictNode.setItem(items);
			}
			root.getItem().add(dictNode);
		}
		return root;
	}

	/**
	 * 字典编码 -> (字典值编码 -> 字典值), 值按sort排列; 没有值的字典为空Map
	 */
	@Override
	public void reloadDictionary() {
		Map<Integer, List<BaseDictionaryValue>> valueMap = listValuesByDictionary();
		Map<String, Map<String, String>> dictionaries = new LinkedHashMap<String, Map<String, String>>();
		for (BaseDictionary dictionary : listDictionaries()) {
			// Dictionaries without a code cannot be keyed, so they are left out of memory; values
			// without a code are skipped the same way.
			if (dictionary.getCode() == null) {
				continue;
			}
			Map<String, String> values = new LinkedHashMap<String, String>();
			List<BaseDictionaryValue> valueList = valueMap.get(dictionary.getId());
			if (valueList != null) {
				for (BaseDictionaryValue value : valueList) {
					if (value.getCode() != null) {
						// A null display text is stored as an empty string. With two values
						// sharing a code, the text of the one that sorts last wins, at the
						// position of the first.
						values.put(value.getCode(), value.getDictValue() == null ? "" : value.getDictValue());
					}
				}
			}
			// If two dictionaries share a code, the one with the higher id replaces the other's
			// values, since dictionaries arrive ordered by id.
			dictionaries.put(dictionary.getCode(), values);
		}
		// The whole map is handed over at once; its key order follows dictionary id, and value
		// order follows sort.
		DictionaryMemoryUtils.getInstance().reload(dictionaries);
		logger.info("reload dictionary: " + dictionaries.size() + " dictionaries");
	}

	/**
	 * 保存字典后刷新内存中的字典
	 */
	@Override
	public void edit(BaseDictionary dictionary) {
		// A missing allowModify is saved as false, which is also what toNode reports for null.
		if (dictionary.getAllowModify() == null) {
			dictionary.setAllowModify(false);
		}
		dao.save(dictionary);
		reloadDictionary();
	}

	/**
	 * 连同字典值一起删除, 然后刷新内存中的字典; 不存在的id忽略
	 */
	@Override
	public void delete(Serializable id) {
		BaseDictionary dictionary = dao.get(id);
		if (dictionary == null) {
			return;
		}
		// The values are removed first by an HQL bulk delete, so no value rows still point at the
		// dictionary when it is deleted.
		baseDictionaryValueDao.excuteHql("delete from BaseDictionaryValue v where v.dictionary.id = ?", dictionary.getId());
		dao.delete(dictionary);
		reloadDictionary();
	}

	private List<BaseDictionary> listDictionaries() {
		return dao.findEntity("from BaseDictionary d order by d.id");
	}

	/**
	 * 全部字典值按字典分组, 组内按sort(再按id)排列
	 */
	private Map<Integer, List<BaseDictionaryValue>> listValuesByDictionary() {
		// Ordering by sort and then id fixes the order within each group; equal sorts fall back to
		// id, so sort 1 with id 9 comes before sort 1 with id 10.
		List<BaseDictionaryValue> values = baseDictionaryValueDao
				.findEntity("from BaseDictionaryValue v order by v.sort, v.id");
		Map<Integer, List<BaseDictionaryValue>> valueMap = new HashMap<Integer, List<BaseDictionaryValue>>();
		for (BaseDictionaryValue value : values) {
			// Values with no dictionary belong to no group and are dropped from the trees and from
			// memory.
			if (value.getDictionary() == null) {
				continue;
			}
			Integer dictId = value.getDictionary().getId();
			List<BaseDictionaryValue> list = valueMap.get(dictId);
			if (list == null) {
				list = new ArrayList<BaseDictionaryValue>();
				valueMap.put(dictId, list);
			}
			list.add(value);
		}
		return valueMap;
	}

	private TreeBean newRoot() {
		TreeBean root = new TreeBean();
		root.setId(TREE_ROOT_ID);
		// The root starts with an empty item list so callers can add to getItem() directly.
		root.setItem(new ArrayList<TreeBean>());
		return root;
	}

	private TreeBean toNode(BaseDictionary dictionary) {
		TreeBean node = new TreeBean();
		node.setId(String.valueOf(dictionary.getId()));
		node.setText(PageUtil.i18n(dictionary.getName()));
		List<Map<String, String>> data = userdata("code", dictionary.getCode());
		// allowModify becomes "true" only for Boolean.TRUE, while null and false both give
		// "false"; the node ends up with two entries, code first and allowModify second.
		data.addAll(userdata("allowModify", String.valueOf(Boolean.TRUE.equals(dictionary.getAllowModify()))));
		node.setUserdata(data);
		return node;
	}

	/** 一项树节点附加数据{name, content} */
	private List<Map<String, String>> userdata(String name, String content) {
		// A LinkedHashMap keeps name before content in the output.
		Map<String, String> item = new LinkedHashMap<String, String>();
		item.put("name", name);
		// Null content is written as an empty string.
		item.put("content", content == null ? "" : content);
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		data.add(item);
		return data;
	}
}
