<% response.sendRedirect(request.getContextPath() + "/AdapterHTTP?PAGE=ITEMS_PAGE"); %>
