DELETE FROM T_J20_EMP WHERE fid =103;
INSERT INTO t_j20_emp(fid,fname,fage,fcreatorid,fbirth) VALUES(103, 'Cy',50,1,null);
 DELETE FROM T_J20_EMP_G1 WHERE fid =103;
INSERT INTO t_j20_emp_g1(fpay,fid) VALUES(0.0,103);
