-- 单位二级类型（字典类型8）：机构维护（prepare 的 orgTypes2）与 /orgs/getOrgsByOrgType2、/orgs/getOrgsByOrgType2Mark 读取。可重复执行。
MERGE INTO dasc_dictionary (guid, dict_type, name, mark, sort_no) KEY (guid) VALUES
	('7a1c0e52-8f3d-4b6a-9c01-000000000001', '8', '行政机关', 'XZJG', 1),
	('7a1c0e52-8f3d-4b6a-9c01-000000000002', '8', '事业单位', 'SYDW', 2),
	('7a1c0e52-8f3d-4b6a-9c01-000000000003', '8', '企业', 'QY', 3),
	('7a1c0e52-8f3d-4b6a-9c01-000000000004', '8', '社会团体', 'SHTT', 4);
