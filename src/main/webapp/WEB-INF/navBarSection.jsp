<%@ page contentType="text/html; charset=UTF-8" import="oscar.oscarEncounter.pageUtil.NavBarDisplayDAO, org.apache.struts.util.ResponseUtils" %>
<% NavBarDisplayDAO Dao = (NavBarDisplayDAO) request.getAttribute("DAO"); %>
<!DOCTYPE html>
<html>
<head>
<title><%= Dao.getLeftHeading() %></title>
<script>
// a click on entry idx copies the text of the hidden div beside it to the clipboard
function imagingStudyLoaded(idx) {
	var div = document.getElementById("div_imaging_study_copy_" + idx);
	div.onclick = function() {
		navigator.clipboard.writeText(div.nextSibling.textContent);
	};
}
</script>
</head>
<body>
<h3><%= Dao.getLeftHeading() %></h3>
<% for (NavBarDisplayDAO.Item item : Dao.getItems()) { %>
<a href="#" onclick="<%= ResponseUtils.filter(item.getURL()) %>" title="<%= ResponseUtils.filter(item.getLinkTitle()) %>"><%= item.getTitle() %></a>
<% } %>
<%= Dao.getJavaScript() %>
</body>
</html>
