/*
 * Edits, reorders and bulk-loads dictionary values, then asks BaseDictionaryBiz to rebuild the
 * in-memory dictionaries after each change. Sort numbers are kept per dictionary: appended values
 * go after the current highest, and a move swaps sorts with the neighbour the DAO reports.
 * saveOrUpdateFromXMLFile parses a dictionary file, matches or creates each dictionary by code,
 * then hands its value elements to saveOrUpdateValues, which matches values by code inside that
 * dictionary. resolveDictionary replaces a dictionary submitted in a request with its database row
 * before it is used.
 */
package com.zk.base.biz.impl;

import com.zk.base.biz.IBaseDictionaryBiz;
import com.zk.base.biz.IBaseDictionaryValueBiz;
import com.zk.base.dao.IBaseDictionaryDao;
import com.zk.base.dao.IBaseDictionaryValueDao;
import com.zk.base.entity.BaseDictionary;
import com.zk.base.entity.BaseDictionaryValue;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.exception.ZKBusinessException;

import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Service;

/**
 * 数据字典值业务: 编辑、排序, 以及从conf/dictionary-*.xml载入字典.
 * 字典文件格式:
 * <pre>
 * &lt;dictionaries&gt;
 *   &lt;dictionary code="..." name="..." allowModify="true|false"&gt;
 *     &lt;value code="..." dictValue="..." sort="1"/&gt;
 *   &lt;/dictionary&gt;
 * &lt;/dictionaries&gt;
 * </pre>
 * 字典按code、字典值按(字典, code)对应数据库中的行; name、dictValue可以是${key}国际化文本.
 */
@Service
public class BaseDictionaryValueBiz extends BaseBiz<BaseDictionaryValue, IBaseDictionaryValueDao> implements
		IBaseDictionaryValueBiz {

	private static Logger logger = Logger.getLogger(BaseDictionaryValueBiz.class);

	@Autowired
	private IBaseDictionaryDao baseDictionaryDao;

	@Autowired
	private IBaseDictionaryBiz baseDictionaryBiz;

	/**
	 * 新字典值排在所属字典的最后(sort = 当前最大sort + 1); 已有的值只改编码和显示值,
	 * 换了字典时排到新字典最后. 保存后刷新内存中的字典.
	 */
	@Override
	public void edit(BaseDictionaryValue value) {
		// Only the id of the submitted dictionary is used; a missing id gives null.
		BaseDictionary dictionary = resolveDictionary(value.getDictionary());
		if (value.getId() == null) {
			// A new value must belong to a dictionary that can be resolved.
			if (dictionary == null) {
				throw new ZKBusinessException("${common_op_failed}");
			}
			value.setDictionary(dictionary);
			// For example, in a dictionary whose values have sorts 1, 2 and 5, the new value gets
			// 6.
			value.setSort(dao.getSort(dictionary.getId()) + 1);
			dao.save(value);
		} else {
			// Changes are copied onto the loaded row, so fields the request does not carry keep
			// their stored values.
			BaseDictionaryValue old = dao.get(value.getId());
			if (old == null) {
				throw new ZKBusinessException("${common_op_failed}");
			}
			old.setCode(value.getCode());
			old.setDictValue(value.getDictValue());
			// Moving to another dictionary puts the value at the end of that dictionary and
			// ignores any submitted sort; if no dictionary resolves, the value stays where it was.
			if (dictionary != null && (old.getDictionary() == null
					|| !dictionary.getId().equals(old.getDictionary().getId()))) {
				old.setDictionary(dictionary);
				old.setSort(dao.getSort(dictionary.getId()) + 1);
			} else if (value.getSort() != null) {
				// Within the same dictionary, a submitted sort is taken as is, with no check for
				// clashes.
				old.setSort(value.getSort());
			}
			dao.save(old);
		}
		baseDictionaryBiz.reloadDictionary();
	}

	/**
	 * 删除后刷新内存中的字典; 不存在的id忽略
	 */
	@Override
	public void delete(Serializable id) {
		BaseDictionaryValue value = dao.get(id);
		if (value == null) {
			return;
		}
		dao.delete(value);
		baseDictionaryBiz.reloadDictionary();
	}

	/**
	 * 与上一个(up)或下一个字典值交换sort; 已在最前/最后时不动
	 */
	@Override
	public void editPosition(Integer id, boolean up) {
		BaseDictionaryValue value = dao.get(id);
		// A value without a sort or a dictionary cannot be placed, so nothing happens.
		if (value == null || value.getSort() == null || value.getDictionary() == null) {
			return;
		}
		Integer dictId = value.getDictionary().getId();
		Integer sort = value.getSort();
		// The DAO returns the sort of the nearest value above or below within the same dictionary,
		// or null at either end of the list.
		Integer neighbourSort = up ? dao.getMoveUpSort(sort, dictId) : dao.getMoveDownSort(sort, dictId);
		if (neighbourSort == null) {
			return;
		}
		// Several values may share that sort; the one with the lowest id is the one swapped.
		List<BaseDictionaryValue> neighbours = dao.findEntity(
				"from BaseDictionaryValue v where v.dictionary.id = ? and v.sort = ? order by v.id", dictId,
				neighbourSort);
		if (neighbours.isEmpty()) {
			return;
		}
		BaseDictionaryValue neighbour = neighbours.get(0);
		// For example, moving up a value with sort 4 whose neighbour has sort 2 gives the
		// neighbour 4 and the value 2; any gaps between sorts stay as they were.
		neighbour.setSort(sort);
		value.setSort(neighbourSort);
		dao.save(neighbour);
		dao.save(value);
		baseDictionaryBiz.reloadDictionary();
	}

	/**
	 * 载入一个字典文件: 没有的字典和字典值总是新增; isUpdate为true时已有的也按文件覆盖
	 * (字典的name、allowModify, 字典值的dictValue、sort), 为false时保留数据库中的修改.
	 * 文件中没有的字典值不删除. 新增的值没有sort属性时排在该字典最后.
	 */
	@Override
	public void saveOrUpdateFromXMLFile(Resource xml, boolean isUpdate) {
		logger.info("load dictionary file " + xml.getFilename() + ", update: " + isUpdate);
		Document document;
		InputStream in = null;
		try {
			in = xml.getInputStream();
			SAXReader reader = new SAXReader();
			// 禁止解析外部实体
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			document = reader.read(in);
		} catch (Exception e) {
			// Any read or parse failure becomes a ZKBusinessException carrying the cause, before
			// anything is written.
			throw new ZKBusinessException("read dictionary file " + xml.getFilename() + " failed", e);
		} finally {
			// The stream is closed in finally whatever happened; a failure to close is only
			// logged, so it cannot hide the parse result or the parse error.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					logger.warn("close " + xml.getFilename() + " failed", e);
				}
			}
		}

		for (Object dictObj : document.getRootElement().elements("dictionary")) {
			Element dictElement = (Element) dictObj;
			// Codes are trimmed, and a blank code counts as missing.
			String code = StringUtils.trimToNull(dictElement.attributeValue("code"));
			if (code == null) {
				logger.warn("dictionary without code in " + xml.getFilename() + " skipped");
				continue;
			}
			BaseDictionary dictionary = baseDictionaryDao.findUniqueBy("code", code);
			boolean isNew = dictionary == null;
			if (isNew) {
				dictionary = new BaseDictionary();
				dictionary.setCode(code);
				// A new dictionary defaults to not modifiable unless the file says otherwise.
				dictionary.setAllowModify(false);
			}
			// Existing dictionaries keep their database edits unless isUpdate is set; attributes
			// absent from the file never overwrite stored values.
			if (isNew || isUpdate) {
				if (dictElement.attribute("name") != null) {
					dictionary.setName(dictElement.attributeValue("name"));
				}
				if (dictElement.attribute("allowModify") != null) {
					// Any text other than "true", ignoring case, parses as false; for example,
					// "yes" gives false.
					dictionary.setAllowModify(Boolean.parseBoolean(dictElement.attributeValue("allowModify").trim()));
				}
				baseDictionaryDao.save(dictionary);
			}
			// Values are processed even when the dictionary itself was not updated, so values
			// missing from the database are still added.
			saveOrUpdateValues(dictionary, isNew, dictElement, isUpdate, xml.getFilename());
		}
		// Pending saves are flushed before the reload reads from the database.
		dao.flush();
		baseDictionaryBiz.reloadDictionary();
	}

	private void saveOrUpdateValues(BaseDictionary dictionary, boolean isNewDictionary, Element dictElement,
			boolean isUpdate, String fileName) {
		// This dictionary's stored values are keyed by code; a new dictionary has none, so the
		// query is skipped.
		Map<String, BaseDictionaryValue> existing = new HashMap<String, BaseDictionaryValue>();
		// maxSort tracks the highest sort seen, both in the database and in this file, so each
		// appended value goes after all of them.
		int maxSort = 0;
		if (!isNewDictionary) {
			List<BaseDictionaryValue> values = dao.findEntity("from BaseDictionaryValue v where v.dictionary.id = ?",
					dictionary.getId());
			for (BaseDictionaryValue value : values) {
				// If the database has duplicate codes, the last one returned is kept in the map.
				existing.put(value.getCode(), value);
				if (value.getSort() != null && value.getSort() > maxSort) {
					maxSort = value.getSort();
				}
			}
		}
		for (Object valueObj : dictElement.elements("value")) {
			Element valueElement = (Element) valueObj;
			String code = StringUtils.trimToNull(valueElement.attributeValue("code"));
			if (code == null) {
				logger.warn("dictionary value without code in " + dictionary.getCode() + " of " + fileName + " skipped");
				continue;
			}
			Integer sort = parseSort(valueElement.attributeValue("sort"), dictionary.getCode(), code);
			BaseDictionaryValue value = existing.get(code);
			if (value == null) {
				value = new BaseDictionaryValue();
				value.setCode(code);
				value.setDictionary(dictionary);
				value.setDictValue(valueElement.attributeValue("dictValue"));
				// For example, with stored sorts up to 4, three new values without a sort
				// attribute get 5, 6 and 7.
				value.setSort(sort != null ? sort : maxSort + 1);
				// Recording the new value means a later element with the same code finds it, so
				// that element is updated or skipped rather than inserted a second time.
				existing.put(code, value);
			} else if (isUpdate) {
				if (valueElement.attribute("dictValue") != null) {
					value.setDictValue(valueElement.attributeValue("dictValue"));
				}
				if (sort != null) {
					value.setSort(sort);
				}
			} else {
				// Without isUpdate, existing values are left untouched and are not saved again.
				continue;
			}
			// An explicit high sort from the file, such as 20, raises the base so values appended
			// later start at 21.
			if (value.getSort() != null && value.getSort() > maxSort) {
				maxSort = value.getSort();
			}
			dao.save(value);
		}
	}

	/** sort属性; 没有或不是整数时为null */
	private Integer parseSort(String sort, String dictCode, String valueCode) {
		if (StringUtils.isBlank(sort)) {
			return null;
		}
		try {
			// Surrounding spaces are allowed, so " 3 " gives 3, while "3a" is logged and ignored.
			return Integer.valueOf(sort.trim());
		} catch (NumberFormatException e) {
			logger.warn("bad sort '" + sort + "' of dictionary value " + dictCode + "." + valueCode + ", ignored");
			return null;
		}
	}

	/**
	 * 请求中只带id的字典换成数据库中的字典; 没有id时为null
	 */
	private BaseDictionary resolveDictionary(BaseDictionary dictionary) {
		// A request dictionary without an id resolves to null, and edit then treats the value as
		// having no dictionary.
		if (dictionary == null || dictionary.getId() == null) {
			return null;
		}
		return baseDictionaryDao.get(dictionary.getId());
	}
}
